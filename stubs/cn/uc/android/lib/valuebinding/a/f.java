// Stand-in for the private valuebinding library (cn.uc): how a value is shown in a view. Loaders
// registered per view class win; else a CompoundButton takes a Boolean as its checked state, a TextView
// takes text, an ImageView a Bitmap, Drawable or drawable id.
package cn.uc.android.lib.valuebinding.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (value instanceof Bitmap) {
                image.setImageBitmap((Bitmap) value);
            } else if (value instanceof Drawable) {
                image.setImageDrawable((Drawable) value);
            } else if (value instanceof Integer) {
                image.setImageResource((Integer) value);
            } else {
                image.setImageDrawable(null);
            }
        }
    }

    public interface a_2<V, T> {
        d.a_2<T> a(V view);
    }
}
