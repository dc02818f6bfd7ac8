// Stand-in for the private valuebinding library (cn.uc): finds the view model class of a page from the
// type argument of its generic superclass.
package cn.uc.android.lib.valuebinding.d;

import cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class a_2 {
    private a_2() {
    }

    public static Class a(Class pageClass) {
        for (Class c = pageClass; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && BindingViewModel.class.isAssignableFrom((Class) arg)) {
                        return (Class) arg;
                    }
                }
            }
        }
        return null;
    }
}
