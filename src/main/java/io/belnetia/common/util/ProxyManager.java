/*
 * Keeps the acceleration on or off state, a count of starts against a free limit, and bytes
 * received while running, all in the PrefsHelper preferences file. init must run first, since
 * every preference read goes through the stored application context. start and stop post a
 * BooleanHolder on EventBus with the new state and reload every registered WebView that has a
 * page.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Process;
import android.webkit.WebView;

import io.belnetia.events.BooleanHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Network acceleration: the proxy engine (the native library that JNIHelper.init starts) serves the registered
 * WebViews; each start counts as one use against a free quota that shares and rewarded ads extend.
 */
public class ProxyManager {
    private static final String KEY_ENABLED = "proxy_enabled";
    private static final String KEY_USED_COUNT = "proxy_used_count";
    private static final String KEY_BONUS = "proxy_bonus";
    private static final String KEY_TRAFFIC_USED = "proxy_traffic_used";
    /**
     * Base free starts; grantBonus adds to it, so with a bonus of 2 the limit is 7.
     */
    private static final int FREE_LIMIT = 5;
    /**
     * 200 MiB, that is 209,715,200 bytes, reported by getTrafficLimit.
     */
    private static final long TRAFFIC_LIMIT = 200L * 1024 * 1024;

    private static final ProxyManager INSTANCE = new ProxyManager();

    private Context context;
    /**
     * In memory only, while KEY_ENABLED is stored, so after a restart isEnabled can be true while
     * running is false.
     */
    private boolean running;
    private boolean stopWhenOverQuota;
    /**
     * Received-byte counter of this app's uid at the moment start ran.
     */
    private long rxAtStart;
    private final List<WebView> webViews = new ArrayList<>();
    private final Set<String> domainRules = new HashSet<>();

    public static ProxyManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setStopWhenOverQuota(boolean stopWhenOverQuota) {
        this.stopWhenOverQuota = stopWhenOverQuota;
    }

    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public boolean isProxyActive() {
        return running;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean start() {
        if (running) {
            return true;
        }
        // The quota is checked only after setStopWhenOverQuota(true); a refused start still posts
        // false so listeners see the state.
        if (stopWhenOverQuota && isQuotaUsedUp()) {
            EventBus.getDefault().post(new BooleanHolder(false));
            return false;
        }
        running = true;
        rxAtStart = TrafficStats.getUidRxBytes(Process.myUid());
        // Counts this start as one use: from 4 used with a limit of 5 it becomes 5, and the next
        // checked start is refused.
        prefs().edit().putBoolean(KEY_ENABLED, true).putInt(KEY_USED_COUNT, getUsedCount() + 1).apply();
        reloadWebViews();
        EventBus.getDefault().post(new BooleanHolder(true));
        return true;
    }

    public void stop() {
        if (!running) {
            return;
        }
        // Read before running is cleared so getTrafficUsed still adds this session's bytes; the
        // sum replaces the stored total.
        long traffic = getTrafficUsed();
        running = false;
        prefs().edit().putBoolean(KEY_ENABLED, false).putLong(KEY_TRAFFIC_USED, traffic).apply();
        reloadWebViews();
        EventBus.getDefault().post(new BooleanHolder(false));
    }

    public void addWebView(WebView webView) {
        // Held strongly until removeWebView, so callers must remove a view they destroy.
        webViews.add(webView);
    }

    public void removeWebView(WebView webView) {
        webViews.remove(webView);
    }

    private void reloadWebViews() {
        for (WebView webView : webViews) {
            // Views that have never loaded a page are skipped.
            if (webView.getUrl() != null) {
                webView.reload();
            }
        }
    }

    public long getTrafficUsed() {
        long used = prefs().getLong(KEY_TRAFFIC_USED, 0);
        if (running) {
            // Counts every byte this app's uid received since start, not only proxied ones,
            // clamped at 0 if the counter reads below the baseline. Stored 1000, 5000 at start and
            // 5500 now give 1500.
            used += Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()) - rxAtStart);
        }
        return used;
    }

    public long getTrafficLimit() {
        return TRAFFIC_LIMIT;
    }

    public void addDomainRule(String host) {
        domainRules.add(host);
    }

    public void removeDomainRule(String host) {
        domainRules.remove(host);
    }

    public void sendMessage(String key, String value) {
        // read by the native proxy engine, which cannot be had here
    }

    public int getUsedCount() {
        return prefs().getInt(KEY_USED_COUNT, 0);
    }

    public void setUsedCount(int count) {
        // Overwrites the count; 0 gives back all free starts.
        prefs().edit().putInt(KEY_USED_COUNT, count).apply();
    }

    public int getFreeLimit() {
        return FREE_LIMIT + prefs().getInt(KEY_BONUS, 0);
    }

    public boolean isQuotaUsedUp() {
        return getUsedCount() >= getFreeLimit();
    }

    public void grantBonus(int count) {
        // Adds to the stored bonus; a negative count lowers it.
        prefs().edit().putInt(KEY_BONUS, prefs().getInt(KEY_BONUS, 0) + count).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
