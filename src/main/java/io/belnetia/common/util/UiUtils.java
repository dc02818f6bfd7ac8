package io.belnetia.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.StringDecoder;
import com.google.android.material.snackbar.Snackbar;

/**
 * UI related utilities.
 */
public class UiUtils {

    /**
     * Get pixels from dp.
     *
     * @param context the context.
     * @param dp      value in dp.
     * @return the pixels value.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Hide the keyboard that popped up.
     *
     * @param activity the activity.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(StringDecoder.decode(new byte[]{}, ""));

        // Only hide when the input method is active and a view has focus.
        if (imm != null && imm.isActive()) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Hide the system UI.
     *
     * @param activity the activity
     */
    public static void hideSystemUi(Activity activity) {
        int flag;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Draw behind statusbar, but isn't hidden.
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // Maintain layout consistency.
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // Draw over navbar, but isn't hidden.
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navbar.
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide statusbar.
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE; // Dim the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // Keep things hidden even after user interaction.

            }
        } else {
            // Dim the system bars and hide the navbar.
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(flag);
        }
    }

    /**
     * Show the system UI.
     *
     * @param activity the activity.
     */
    public static void showSystemUi(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Set the orientation of the screen.
     *
     * @param activity    the activity.
     * @param orientation the orientation value, see {@link ActivityInfo#screenOrientation}.
     */
    public static void setOrientation(Activity activity, int orientation) {
        if (activity == null) {
            return;
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideSystemUi(activity);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            showSystemUi(activity);
        }

        activity.setRequestedOrientation(orientation);
    }

    /**
     * Show a snackbar on the activity's content view.
     *
     * @param activity the activity.
     * @param res      the resource id/message.
     */
    public static void showSnackbar(Activity activity, int res) {
        View view = activity.findViewById(android.R.id.content);
        if (view == null) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), new NullPointerException(StringDecoder.decode(new byte[]{}, "")));
            return;
        }

        Snackbar.make(view, res, Snackbar.LENGTH_SHORT).show();
    }
}
