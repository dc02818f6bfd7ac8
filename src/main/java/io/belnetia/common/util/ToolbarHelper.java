/*
 * Inflates a menu resource into a toolbar and routes clicks on its items to the given listener.
 */
package io.belnetia.common.util;

import androidx.appcompat.widget.Toolbar;

public class ToolbarHelper {

    public static void setupMenu(Toolbar toolbar, int menuRes, Toolbar.OnMenuItemClickListener listener) {
        toolbar.inflateMenu(menuRes);
        toolbar.setOnMenuItemClickListener(listener);
    }
}
