// Stand-in for AdMob: MobileAds under the name i the callers use (a(Context, String) initialize: accepts, as
// there is no ad server to reach).
package com.google.android.gms.ads;

import android.content.Context;

public class i extends MobileAds {
    public static void a(Context context, String applicationId) {
    }
}
