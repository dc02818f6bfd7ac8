// Stand-in for the private easyipc library (cn.uc): the event hub of a process. Events posted here go to
// the listeners of this process and to the clients (e) in other processes that subscribed to their key.
package cn.uc.android.library.easyipc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class g {
    private static final g INSTANCE = new g();
    private final List<a_2> listeners = new CopyOnWriteArrayList<>();

    public static g a() {
        return INSTANCE;
    }

    public void a(a_2 listener) {
        listeners.add(listener);
    }

    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    /** posts value under key */
    public void a(String key, Object value) {
        for (a_2 listener : listeners) {
            listener.a(key, value);
        }
    }

    public interface a_2 {
        void a(String key, Object value);
    }
}
