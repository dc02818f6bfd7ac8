// Stand-in for the private easyfragment library (cn.uc): unique view ids.
package cn.uc.android.lib.easyfragment.util;

import android.view.View;

public final class ViewIdGenerator {
    private ViewIdGenerator() {
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
