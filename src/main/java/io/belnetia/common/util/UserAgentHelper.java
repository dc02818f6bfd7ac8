/*
 * Fetches an identifier over HTTP from a fixed list of hosts, caches it in a static field and in
 * preferences, and uses it to rewrite or strip URLs. fetchIdAsync runs requestId on an IO thread,
 * one host per call, and stops once isDone sees a value or the list is exhausted. Each request
 * carries an ASCII-escaped user agent. getCachedId falls back to preferences when the static field
 * is empty, so replaceIdPlaceholder and stripId can use a value saved by an earlier fetch.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import cn.uc.library.easydownload.http.ClientProvider;

import com.StringDecoder;

import io.belnetia.analytics.EventLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

public class UserAgentHelper {

    public static final String REQUEST_PATH = StringDecoder.decode(new byte[] {}, "");
    public static final String PREF_KEY = StringDecoder.decode(new byte[] {}, "");

    public static String cachedId;
    public static final String[] HOSTS = {
            StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""),
            StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, "") };
    /**
     * Index of the next host to try; requestId reads it and increments it, so each request in one
     * fetch goes to a different host.
     */
    public static AtomicInteger attempt = new AtomicInteger(0);

    public static String getCachedId(Context context) {
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = PrefsHelper.getString(context, PREF_KEY);
        }
        return cachedId;
    }

    /**
     * Resetting attempt restarts from the first host. repeatUntil re-runs requestId after each
     * normal completion, and retry re-runs it after an IOException, both only while isDone is
     * false, so at most four requests are made. If cachedId is already set, the first request ends
     * the loop. Every non-error result, including the empty string from a failed reply, reaches
     * onFetchSuccess.
     */
    public static void fetchIdAsync(final Context context) {
        attempt.set(0);
        // Query the hosts one after another until a value arrives or all were tried
        io.reactivex.Observable.fromCallable(() -> requestId(context)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .repeatUntil(() -> isDone())
                .retry(error -> error instanceof IOException && !isDone()).subscribe(result -> {
                    onFetchSuccess(context, result);
                }, error -> {
                    onFetchError(error);
                });
    }

    private static String requestId(Context context) throws IOException {
        okhttp3.HttpUrl url = new okhttp3.HttpUrl.Builder().scheme(StringDecoder.decode(new byte[] {}, ""))
                .host(HOSTS[attempt.getAndIncrement()]).addPathSegments(REQUEST_PATH).build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .removeHeader(StringDecoder.decode(new byte[] {}, ""))
                .header(StringDecoder.decode(new byte[] {}, ""), getUserAgent(context))
                .url(url)
                .build();
        // Only the first line of a successful body is used. It is stored in cachedId here, which
        // is what ends the loop through isDone, while an unsuccessful reply returns an empty
        // string and moves the loop to the next host.
        Response response = ClientProvider.getClient().newCall(request).execute();
        if (response.isSuccessful()) {
            BufferedReader reader = new BufferedReader(response.body().charStream());
            String readLine = reader.readLine();
            reader.close();
            cachedId = readLine;
            return readLine;
        }
        response.close();
        return "";
    }

    private static boolean isDone() {
        return !TextUtils.isEmpty(cachedId) || attempt.get() >= HOSTS.length;
    }

    /**
     * Empty results are ignored; otherwise the value already held in cachedId is saved to
     * preferences.
     */
    private static void onFetchSuccess(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        PrefsHelper.putString(context, PREF_KEY, cachedId);
        EventLogger.logEvent(StringDecoder.decode(new byte[] {}, ""), new String[0]);
    }

    /**
     * Reached for errors other than IOException, or for an IOException once isDone is true.
     */
    private static void onFetchError(Throwable th) {
        EventLogger.logEvent(StringDecoder.decode(new byte[] {}, ""), new String[0]);
    }

    /**
     * When the marker is present and an id is known, every occurrence of the URL's host text is
     * replaced by the id; with id X and host h, each h in str becomes X. HttpUrl.get throws
     * IllegalArgumentException if str is not a valid http or https URL.
     */
    public static String replaceIdPlaceholder(Context context, String str) {
        if (str.contains(StringDecoder.decode(new byte[] {}, ""))) {
            String id = getCachedId(context);
            if (!TextUtils.isEmpty(id)) {
                return str.replace(okhttp3.HttpUrl.get(str).host(), id);
            }
        }
        return str;
    }

    /**
     * Null or empty input is returned as it is; otherwise every occurrence of the cached id is
     * replaced.
     */
    public static String stripId(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String id = getCachedId(context);
        if (!TextUtils.isEmpty(id) && str.contains(id)) {
            return str.replace(id, StringDecoder.decode(new byte[] {}, ""));
        }
        return str;
    }

    /**
     * Uses the WebView default user agent on API 17 and later, and falls back to a system property
     * when that call throws or on older versions.
     */
    private static String getUserAgent(Context context) {
        String property;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                property = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                property = System.getProperty(StringDecoder.decode(new byte[] {}, ""));
            }
        } else {
            property = System.getProperty(StringDecoder.decode(new byte[] {}, ""));
        }
        // Escape every character outside printable ASCII
        StringBuffer stringBuffer = new StringBuffer();
        int length = property.length();
        for (int i = 0; i < length; i++) {
            char charAt = property.charAt(i);
            // Characters from 0x20 to 0x7E are kept, since OkHttp rejects header values that
            // contain other characters. Any other char, such as a tab (9) or é (233), is passed as
            // its integer code to the format string.
            if (charAt > '\u001f' && charAt < '\u007f') {
                stringBuffer.append(charAt);
            } else {
                stringBuffer.append(String.format(StringDecoder.decode(new byte[] {}, ""),
                        Integer.valueOf(charAt)));
            }
        }
        return stringBuffer.toString();
    }

}
