// Stand-in for the private valuebinding library (cn.uc): a binding that shows the values in a view.
package cn.uc.android.lib.valuebinding.a;

import android.view.View;

public final class g {
    private g() {
    }

    public static d a(View view) {
        return new d(value -> f.a().b(view, value));
    }
}
