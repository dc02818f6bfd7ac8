/*
 * Reads the current network operator name from TelephonyManager; the device must provide the
 * telephony service, as the result is not null-checked.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }
}
