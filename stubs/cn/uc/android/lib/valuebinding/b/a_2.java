// Stand-in for the private valuebinding library (cn.uc): a BindingViewModel that knows its Application.
package cn.uc.android.lib.valuebinding.b;

import android.app.Application;

import cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel;

public class a_2 extends BindingViewModel {
    private final Application application;

    public a_2(Application application) {
        this.application = application;
    }

    public Application b() {
        return application;
    }
}
