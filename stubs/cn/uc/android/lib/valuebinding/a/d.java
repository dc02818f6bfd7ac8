// Stand-in for the private valuebinding library (cn.uc): a binding that hands the values of a key to a
// callback.
package cn.uc.android.lib.valuebinding.a;

public class d {
    private final a_2 callback;

    public d(a_2<?> callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void a(Object value) {
        callback.a(value);
    }

    public interface a_2<U> {
        void a(U value);
    }
}
