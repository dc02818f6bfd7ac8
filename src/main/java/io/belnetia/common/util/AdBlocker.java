/*
 * Process-wide holder that decides whether a web request should get the shared empty response
 * because its host appears in a host list read from an asset. loadBlockList must run first: it
 * stores the context, restores the enabled flag (default true) and fills a synchronized host set
 * on an RxJava io thread, so shouldBlock can see a partly filled set just after loading starts.
 * shouldBlock cuts the host out of the url, tests it against the set and raises a persisted
 * counter that getBlockedCount reads back.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.StringDecoder;

import io.reactivex.Completable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Blocks requests whose host is contained in a host list loaded from the
 * assets; blocked requests get an empty response.
 */

public class AdBlocker {
    public static final String PREF_ENABLED_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String PREF_BLOCKED_COUNT_KEY = StringDecoder.decode(new byte[]{}, "");
    /**
     * getInstance always returns this eagerly created instance, so its state is shared by its
     * callers.
     */
    private static AdBlocker INSTANCE = new AdBlocker();

    private boolean enabled;
    private Context appContext;
    private Set<String> blockedHosts;
    private WebResourceResponse emptyResponse;

    public static AdBlocker getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabling triggers loadBlockList, which loads the list on its first call only; disabling just
     * clears the flag and leaves the host set in memory.
     */
    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;
        PrefsHelper.putBoolean(context, PREF_ENABLED_KEY, enabled);
        if (enabled) {
            loadBlockList(context);
        }
    }

    public WebResourceResponse getEmptyResponse() {
        // Built once and reused. From API 21 the status is set to 205 with a decoded reason
        // phrase; older versions return the response without setting a status.
        if (emptyResponse == null) {
            emptyResponse = new WebResourceResponse(null, null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                emptyResponse.setStatusCodeAndReasonPhrase(205, StringDecoder.decode(new byte[]{}, ""));
            }
        }
        return emptyResponse;
    }

    /**
     * Decides if a link load should be blocked.
     *
     * @param url the url of the link load request
     * @return true if the host of the url is in the block list
     */
    public boolean shouldBlock(String url) {
        // While disabled, or before loadBlockList has created the set, nothing is blocked.
        if (!enabled || url == null || blockedHosts == null) {
            return false;
        }

        int httpWSeparatorIndex = url.indexOf(StringDecoder.decode(new byte[]{}, ""));
        if (httpWSeparatorIndex == -1) {
            return false;
        }

        // The code adds 3, so the separator is taken as three characters long; e.g. a separator
        // found at index 5 gives a host start of 8, and the host runs to the next match of the
        // second decoded string or to the end of the url.
        int hostStartIndex = httpWSeparatorIndex + 3;
        int hostEndIndex = url.indexOf(StringDecoder.decode(new byte[]{}, ""), hostStartIndex);
        String host = hostEndIndex == -1 ? url.substring(hostStartIndex) : url.substring(hostStartIndex, hostEndIndex);
        // This is an exact set lookup, so a subdomain of a listed host matches only if it is
        // listed itself.
        boolean shouldBlock = blockedHosts.contains(host);

        if (shouldBlock) {
            // Each blocked request adds one to the persisted counter that getBlockedCount reads.
            PrefsHelper.putInt(appContext, PREF_BLOCKED_COUNT_KEY, PrefsHelper.getIntWithDefault(appContext, PREF_BLOCKED_COUNT_KEY, 0) + 1);
        }

        return shouldBlock;
    }

    public void loadBlockList(Context context) {
        appContext = context;
        // On every call the stored flag, defaulting to true, replaces the in-memory one, even when
        // the list is already loaded.
        enabled = PrefsHelper.getBooleanWithDefault(context, PREF_ENABLED_KEY, true);

        // The list is loaded once per process; later calls only refresh the context and the flag.
        if (blockedHosts != null) {
            return;
        }

        blockedHosts = Collections.synchronizedSet(new HashSet<String>());
        // The asset is read on the io scheduler, off the calling thread; the set is synchronized
        // because shouldBlock may query it from another thread meanwhile.
        Completable.fromAction(() -> readBlockList(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    private void readBlockList(Context context) {
        try {
            AssetManager asset = context.getAssets();
            InputStream is = asset.open(StringDecoder.decode(new byte[]{}, ""));
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            String line;
            // Each line is added as one host, exactly as read, with no trimming or skipping.
            while ((line = r.readLine()) != null) {
                blockedHosts.add(line);
            }
            r.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the context stored by loadBlockList, so that method must have run first.
     */
    public int getBlockedCount() {
        return PrefsHelper.getIntWithDefault(appContext, PREF_BLOCKED_COUNT_KEY, 0);
    }
}
