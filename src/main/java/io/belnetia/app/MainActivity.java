/*
 * Hosts the app's fragment page stack, and a fresh start opens on BrowserFragment. onCreate counts
 * the launch, sets up interstitial and rewarded ads, and activates remote config after a
 * successful fetch. It may also start the proxy based on the mobile operator's name. Incoming
 * intents are handled in onStart and onNewIntent: a target extra opens the download task page, a
 * shared bundle loads a URL in the browser, and a deep link queues a URL or starts a file
 * download. Consumed extras and data are removed from the intent so a later start does not handle
 * them again.
 */
package io.belnetia.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import com.core.ErrorReporter;
import com.net.FilterResult;
import com.net.MediaTrack;
import com.google.android.gms.ads.MobileAds;

import io.belnetia.R;
import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.analytics.EventLogger;
import io.belnetia.common.util.ArrayCache;
import io.belnetia.common.util.FeatureFlags;
import io.belnetia.common.util.InterstitialAdManager;
import io.belnetia.common.util.NetworkUtils;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.mvvm.view.BrowserFragment;
import io.belnetia.mvvm.view.DownloadTaskFragment;
import io.belnetia.pojo.QueueManager;

/**
 * the main activity
 */
public class MainActivity extends EasyFragmentActivity {

    /**
     * Extra key read by handleIntentAction; when its value equals EXTRA_TARGET_VALUE, the download
     * task page is brought up.
     */
    public static final String EXTRA_TARGET = com.a_2.a(new byte[]{}, "");
    public static final String EXTRA_TARGET_VALUE = com.a_2.a(new byte[]{},
            "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPageStack().c();
        getPageStack().d();
        getPageStack().setAnimationDuration(350);

        // The launch count is incremented before getLaunchCount is read in the ad check further
        // down this method.
        FeatureFlags.incrementLaunchCount();

        // MobileAds is initialised with the app id from resources before either ad manager is
        // used.
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        // Loading starts here so the interstitial may already be available when the flag check
        // below runs.
        InterstitialAdManager iam = InterstitialAdManager.getInstance();
        iam.loadAd(this);

        RewardedAdManager.getInstance().initialize(this);

        // Only a fresh start adds the browser page; a recreated activity, whose saved state is
        // non-null, does not push a second one.
        if (savedInstanceState == null) {
            BrowserFragment browserFragment = new BrowserFragment();
            browserFragment.show(this, false);
        }

        //fetch remote config
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetch(300L)
                .addOnSuccessListener(aVoid -> onRemoteConfigFetched(aVoid));

        // The interstitial is shown only when both flags are on and the count is above 1. If the
        // ad is not loaded yet, a listener shows it from onAdLoaded instead.
        if (FeatureFlags.isBannerEnabled() && FeatureFlags.isNativeAdEnabled()) {
            if (FeatureFlags.getLaunchCount() > 1) {
                InterstitialAdManager imgr = InterstitialAdManager.getInstance();
                if (imgr.isAdLoaded()) {
                    imgr.showIfLoaded();
                } else {
                    //show once the ad is ready
                    imgr.showAd(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            InterstitialAdManager imgr = InterstitialAdManager.getInstance();
                            imgr.showIfLoaded();
                        }
                    });
                }
            }
        }

        // If the proxy is already enabled, network_tips starts true, so the operator check and the
        // dialog are skipped but start() below is still reached.
        boolean network_tips = ProxyManager.getInstance().isEnabled();
        if (!network_tips) {
            String operator = NetworkUtils.getOperatorName(this);
            if (!TextUtils.isEmpty(operator)) {
                // Only the operator name is lower-cased before the substring checks, so its letter
                // case does not affect matching.
                String operatorName = operator.toLowerCase();
                network_tips = operatorName.contains(com.a_2.a(new byte[]{}, ""))
                        || operatorName.contains(com.a_2.a(new byte[]{}, ""))
                        || operatorName.contains(com.a_2.a(new byte[]{}, ""))
                        || operatorName.contains(com.a_2.a(new byte[]{}, ""))
                        || operatorName.contains(com.a_2.a(new byte[]{}, ""));
                // The dialog is not cancelable, so only its OK button dismisses it.
                if (network_tips) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(MainApplication.getAppContext().getResources()
                            .getString(R.string.network_acceleration)).setMessage(MainApplication.getAppContext().getResources()
                            .getString(R.string.home_network_tips)).setCancelable(false).setPositiveButton(getResources().
                            getString(R.string.ok), (dialog, i) -> onNetworkTipOk(dialog, i));
                    builder.show();
                }
            }
        }

        // start() runs as soon as network_tips is true; it does not wait for the user to press OK
        // in the dialog.
        if (network_tips) {
            ProxyManager.getInstance().start();
        }
    }

    private static void onNetworkTipOk(DialogInterface dialog, int i) {

    }

    /**
     * Fetched values take effect only once activated here, which happens only on a successful
     * fetch (cached for up to 300 seconds); a failed fetch leaves the earlier values active.
     */
    private static void onRemoteConfigFetched(Void aVoid) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /**
     * A new intent for the running activity is handled in three steps: target extra, then share
     * extras, then deep link. onStart runs only the last two, and on getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentAction(intent);

        //handle shared bundle extras
        handleShareBundle(intent);

        //handle deep link
        handleDeepLink(intent);
    }

    /**
     * The do/while(false) is a breakable block: a null Uri leaves at once, and every other Uri
     * ends with setData(null).
     */
    private void handleDeepLink(Intent intent) {
        Uri data = intent.getData();
        do {
            if (data == null) {
                break;
            }

            // The first branch requires both scheme and host to match, ignoring case; the query
            // parameter gives the page URL to queue.
            if (com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getScheme())
                    && com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getHost())) {
                String surl = data.getQueryParameter(com.a_2.a(new byte[]{}, ""));
                if (!TextUtils.isEmpty(surl)) {
                    QueueManager qmgr = QueueManager.getInstance();
                    qmgr.create(this, surl);

                    //handle file link
                    String file_url = data.getQueryParameter(com.a_2.a(new byte[]{},
                            ""));
                    // With a file URL present as well, a FilterResult with one MediaTrack is built
                    // from the page URL, name, MIME type and file URL. It is passed to
                    // DownloadRegistry.download with 0, and the download task page is shown.
                    if (!TextUtils.isEmpty(file_url)) {
                        String name = data.getQueryParameter(com.a_2.a(new byte[]{},
                                ""));
                        String mime = data.getQueryParameter(com.a_2.a(new byte[]{}, ""));

                        FilterResult fr = new FilterResult(surl, name, null);
                        MediaTrack mt = new MediaTrack();
                        mt.setMimeType(mime).setUrls(new String[]{file_url});
                        fr.tracks.add(mt);

                        DownloadRegistry dr = DownloadRegistry.getInstance();
                        dr.download(fr, 0);

                        DownloadTaskFragment dtf = new DownloadTaskFragment();
                        dtf.show(this, false);
                    }
                } else {
                    // When scheme and host match but the page parameter is missing or empty,
                    // nothing is queued and the pending URL is reset to null.
                    QueueManager qmgr = QueueManager.getInstance();
                    qmgr.setPendingUrl(null);
                }
            } else if (com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getScheme())
                    || com.a_2.a(new byte[]{}, "").equalsIgnoreCase(data.getScheme())) {
                // The other accepted schemes queue the whole Uri string unchanged.
                QueueManager qmgr = QueueManager.getInstance();
                qmgr.create(this, data.toString());
            }

            //make sure one intent is only consumed once
            intent.setData(null);
        } while (false);

    }

    /**
     * Checks for a nested bundle extra first and falls back to all of the intent's extras for a
     * plain launch. Either way, one extra is removed from the intent.
     */
    private void handleShareBundle(Intent intent) {
        Bundle shareBundle = intent.getBundleExtra(com.a_2.a(new byte[]{},
                ""));
        //it might be a normal launch intent
        if (shareBundle == null) {
            //try to fetch the data from the launch intent
            shareBundle = intent.getExtras();
            intent.removeExtra(com.a_2.a(new byte[]{}, ""));
        } else {
            //clear the shareBundle so that the same values are not consumed more than once
            intent.removeExtra(com.a_2.a(new byte[]{}, ""));
        }

        // Only one string is copied into a fresh Bundle, so the browser receives that single entry
        // and none of the other incoming extras.
        Bundle data = null;
        if (shareBundle != null) {
            if (shareBundle.containsKey(com.a_2.a(new byte[]{}, ""))) {
                data = new Bundle();
                data.putString(com.a_2.a(new byte[]{}, ""),
                        shareBundle.getString(com.a_2.a(new byte[]{}, "")));
            }
        }
        if (data != null) {
            String uri = data.getString(com.a_2.a(new byte[]{}, ""));
            // The event is logged before the empty check, with the value passed through
            // ErrorReporter.truncate with limit 100, so empty shares are logged too.
            EventLogger.logEvent(
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    ErrorReporter.truncate(uri, 100));
            if (TextUtils.isEmpty(uri)) {
                return;
            }
            cn.uc.android.lib.easyfragment.EasyFragment fragment = getPageStack().getTop();
            //try find browser fragment
            if (!(fragment instanceof BrowserFragment)) {
                getPageStack().popTo(
                        BrowserFragment.class, false, false);
                fragment = getPageStack().getTop();
            }

            if (fragment instanceof BrowserFragment) {
                ((BrowserFragment) fragment).loadUrlFromBundle(data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each call here is matched by a pause call on the same object in onPause.
        EventLogger.onResume(this);
        RewardedAdManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(this);
        RewardedAdManager.getInstance().onPause(this);
    }

    /**
     * Called only from onNewIntent, so this method does not act on the target extra of the launch
     * intent.
     */
    private void handleIntentAction(Intent intent) {
        String target = intent.getStringExtra(EXTRA_TARGET);
        if (target == null) {
            //just a reopen, no action
            return;
        }

        if (EXTRA_TARGET_VALUE.equals(target)) {
            //switch to the download task fragment unless it is already shown
            cn.uc.android.lib.easyfragment.EasyFragment f = getPageStack().getTop();
            // Prevents a second download page when one is already on top; a download page deeper
            // in the stack does not stop a new one from being pushed.
            if (!(f instanceof DownloadTaskFragment)) {
                DownloadTaskFragment dtf = new DownloadTaskFragment();
                dtf.show(this, false);
            }
        }
    }

    /**
     * Runs on every start, including a return from the background. Because the handlers remove the
     * consumed extra and clear the data, a share or link is not handled twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //handle shared bundle extras and deep link
        Intent intent = getIntent();
        handleShareBundle(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown clears the array cache, then releases the interstitial and destroys the
        // rewarded manager that onCreate set up.
        ArrayCache.clear();

        InterstitialAdManager imgr = InterstitialAdManager.getInstance();
        imgr.releaseAd();

        RewardedAdManager.getInstance().destroy();
    }
}
