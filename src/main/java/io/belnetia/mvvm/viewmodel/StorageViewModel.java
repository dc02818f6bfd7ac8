/*
 * Reads traffic used, traffic limit and proxy state from the ProxyManager singleton and publishes
 * them under three keys. setAutoClean starts or stops the proxy and records the outcome in a
 * preference.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import cn.uc.android.lib.valuebinding.b.a_2;

import com.StringDecoder;

import io.belnetia.common.util.CommonUtils;
import io.belnetia.common.util.PrefsHelper;
import io.belnetia.common.util.ProxyManager;

public class StorageViewModel extends a_2 {
    public static final String usedSpaceKey = StringDecoder.decode(new byte[]{}, "");
    public static final String usedPercentKey = StringDecoder.decode(new byte[]{}, "");
    public static final String autoCleanKey = StringDecoder.decode(new byte[]{}, "");

    public StorageViewModel(Application application) {
        super(application);
    }

    /**
     * used is capped at total, so available is never negative: total 1000 and used 250 give 750
     * and 75, while used 1200 gives 0 and 0. usedSpaceKey receives the formatted available bytes.
     * With total 0 the float division yields NaN, which casts to 0.
     */
    public void refreshStorage() {
        long used = ProxyManager.getInstance().getTrafficUsed();
        long total = ProxyManager.getInstance().getTrafficLimit();
        if (used > total) {
            used = total;
        }
        long available = total - used;
        setValue(usedSpaceKey, CommonUtils.formatBytes(available));
        setValue(usedPercentKey, (int) (available * 100f / total));
        setValue(autoCleanKey, ProxyManager.getInstance().isProxyActive());
    }

    /**
     * Writes the preference only after a state change: true when start() succeeds on an inactive
     * proxy, and false after stopping an active one.
     */
    public void setAutoClean(boolean enabled) {
        ProxyManager proxy = ProxyManager.getInstance();
        if (enabled) {
            if (!proxy.isProxyActive() && proxy.start()) {
                PrefsHelper.putBoolean(b(), StringDecoder.decode(new byte[]{}, ""), true);
            }
        } else if (proxy.isProxyActive()) {
            proxy.stop();
            PrefsHelper.putBoolean(b(), StringDecoder.decode(new byte[]{}, ""), false);
        }
    }
}
