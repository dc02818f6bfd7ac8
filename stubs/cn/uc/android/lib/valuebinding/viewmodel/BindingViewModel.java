// Stand-in for the private valuebinding library (cn.uc): a ViewModel holding keyed values; each value
// set goes (on the main thread) to the bindings of its key, and a new binding gets the last value.
package cn.uc.android.lib.valuebinding.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import cn.uc.android.lib.valuebinding.a.d;
import cn.uc.android.lib.valuebinding.change.ListChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindingViewModel extends ViewModel {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<d>> bindings = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setValue(String key, Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(key, value);
        } else {
            handler.post(() -> deliver(key, value));
        }
    }

    private void deliver(String key, Object value) {
        // a change applies to the list last set under the key, which its owner keeps up to date
        if (!(value instanceof ListChange)) {
            values.put(key, value);
        }
        List<d> list = bindings.get(key);
        if (list != null) {
            for (d binding : new ArrayList<>(list)) {
                binding.a(value);
            }
        }
    }

    /** binds key to binding, which gets the key's last value at once */
    public void a(String key, d binding) {
        List<d> list = bindings.get(key);
        if (list == null) {
            list = new ArrayList<>();
            bindings.put(key, list);
        }
        list.add(binding);
        if (values.containsKey(key)) {
            binding.a(values.get(key));
        }
    }

    /** drops the bindings and values: the owner is gone */
    public void a() {
        c();
        values.clear();
        onCleared();
    }

    /** drops the bindings (the views are gone), keeps the values */
    public void c() {
        bindings.clear();
    }
}
