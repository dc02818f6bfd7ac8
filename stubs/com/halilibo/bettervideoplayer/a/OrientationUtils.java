// Stand-in for BetterVideoPlayer's orientation helper.
package com.halilibo.bettervideoplayer.a;

import android.app.Activity;

public class OrientationUtils {
    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
