// Stand-in for BetterVideoPlayer's orientation helper.
package com.halilibo.bettervideoplayer.a;

import android.app.Activity;

public class b {
    public static void a(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
