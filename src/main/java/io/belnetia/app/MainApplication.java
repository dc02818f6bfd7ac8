/*
 * Sets up process-wide state when the app starts. The base context is kept in a static field for
 * getAppContext. initSdks wires up the proxy, remote config, database, error reporting, the
 * download stack, link seeding, ad blocking and ImageView binding. Deferred work runs on RxJava io
 * threads: the country topic subscription first, then about three seconds later a pass over due
 * notifications. Values bound to an ImageView go through loadImage, which picks Glide, a bitmap or
 * a drawable based on the value's type.
 */
package io.belnetia.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.multidex.MultiDexApplication;

import cn.uc.android.lib.valuebinding.a.d;

import com.core.ErrorReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.belnetia.R;
import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.analytics.EventLogger;
import io.belnetia.common.util.AdBlocker;
import io.belnetia.common.util.NotificationHelper;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.SocialLinkSeeder;
import io.belnetia.common.util.UserAgentHelper;
import io.belnetia.db.DatabaseHelper;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.FusionDownloadService;
import io.belnetia.jni.JNIHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The main application class
 */
public class MainApplication extends MultiDexApplication {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so getAppContext already returns a value in
        // anything reached from onCreate.
        appContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initSdks is passed as a callback here rather than called directly; the user-agent id
        // fetch below is started on its own.
        cn.uc.android.library.easyipc.a.b.a(this, () -> initSdks());

        UserAgentHelper.fetchIdAsync(this);
    }

    private void initSdks() {
        //enable proxy service if android 5.0 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //initialize all JNI related
            JNIHelper.init(getApplicationContext());
            //initialize proxy manager
            ProxyManager.getInstance().init(this);

            // Native helpers and the proxy are set up only on API 21 and above; the proxy is told
            // to stop once it is over quota.
            ProxyManager.getInstance().setStopWhenOverQuota(true);
        }

        // Developer mode is off, and in-app defaults come from the XML resource; MainActivity
        // later fetches and activates remote values.
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setConfigSettings(config);

        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);

        DatabaseHelper.init(this);

        //initialize error reporter by setting the error report hook
        ErrorReporter.setHandler(new EventLogger(this));
        FusionDownloadService.start(this);

        DownloadManager.init(this);
        // The download task API is capped at 500 tasks.
        DownloadManager.getTaskApi().setMaxTaskCount(500);

        //insert social links
        SocialLinkSeeder.seedDefaultLinks(this);

        //load ads block
        AdBlocker.getInstance().loadBlockList(this);
        //init download registry
        DownloadRegistry.init(this);

        //set default image load callback
        cn.uc.android.lib.valuebinding.a.f.a().a(ImageView.class,
                (cn.uc.android.lib.valuebinding.a.f.a_2<ImageView, Object>) o -> createImageLoader(o));

        // subscribeTopics runs on an io thread when subscribed. delay holds completion for 3
        // seconds, and observeOn moves initCommon back onto an io thread, so due notifications are
        // shown about three seconds after the topic request is sent.
        io.reactivex.Completable.fromAction(() -> subscribeTopics())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).delay(3L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(() -> initCommon());
    }

    /**
     * Returns a callback bound to this ImageView that passes each bound value to loadImage.
     */
    private static d.a_2 createImageLoader(ImageView object) {
        return o1 -> loadImage(object, o1);
    }

    /**
     * A String is treated as an image URL for Glide, with the default background as placeholder;
     * Bitmap and Drawable values are set directly. Any other type, including null, leaves the view
     * unchanged.
     */
    private static void loadImage(ImageView o, Object o1) {
        if (o1 instanceof String) {
            RequestOptions op = RequestOptions.placeholderOf(R.drawable.img_default_bg);
            Glide.with(o).load(o1)
                    .apply(op).into(o);
        } else if (o1 instanceof Bitmap) {
            Bitmap bmp = (Bitmap) o1;
            o.setImageBitmap(bmp);
        } else if (o1 instanceof Drawable) {
            Drawable drawable = (Drawable) o1;
            o.setImageDrawable(drawable);
        }
    }

    private void subscribeTopics() {
        subscribeCountryTopic();
    }

    private void initCommon() {
        //schedule one round of notification show
        NotificationHelper.showAllDue(this);
    }

    /**
     * Uses the default locale's country, or a fixed fallback when it is empty; the topic name is a
     * fixed prefix followed by that country.
     */
    private void subscribeCountryTopic() {
        String country = com.a_2.a(new byte[]{}, "");
        country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = com.a_2.a(new byte[]{}, "");
        }

        // Add a new topic specific to the country
        com.google.firebase.messaging.FirebaseMessaging fm = com.google.firebase.messaging.FirebaseMessaging.getInstance();
        fm.subscribeToTopic(com.a_2.a(new byte[]{}, "") + country)
                .addOnCompleteListener(task -> logTopicSubscription(task));
    }

    /**
     * Success and failure are logged with the country read again at completion time. When the
     * fallback was used, the logged value is the locale's empty country, not the fallback.
     */
    private static void logTopicSubscription(Task task) {
        if (task.isSuccessful()) {
            EventLogger.logEvent(
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    Locale.getDefault().getCountry());
        } else {
            EventLogger.logEvent(
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    Locale.getDefault().getCountry()
            );
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static Context appContext;

}
