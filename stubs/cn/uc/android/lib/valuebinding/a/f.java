// Stand-in for the private valuebinding library (cn.uc): how a value is shown in a view. Loaders
// registered per view class win; else a CompoundButton takes a Boolean as its checked state, a TextView
// takes text.
package cn.uc.android.lib.valuebinding.a;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {
    private static final f INSTANCE = new f();
    private final Map<Class<?>, a_2<?, ?>> loaders = new LinkedHashMap<>();

    public static f a() {
        return INSTANCE;
    }

    public <V, T> void a(Class<V> viewClass, a_2<V, T> factory) {
        loaders.put(viewClass, factory);
    }

    @SuppressWarnings("unchecked")
    public void b(View view, Object value) {
        for (Map.Entry<Class<?>, a_2<?, ?>> e : loaders.entrySet()) {
            if (e.getKey().isInstance(view)) {
                ((a_2<View, Object>) e.getValue()).a(view).a(value);
                return;
            }
        }
        if (view instanceof CompoundButton && value instanceof Boolean) {
            ((CompoundButton) view).setChecked((Boolean) value);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value instanceof CharSequence ? (CharSequence) value
                    : value == null ? "" : String.valueOf(value));
        }
    }

    public interface a_2<V, T> {
        d.a_2<T> a(V view);
    }
}
