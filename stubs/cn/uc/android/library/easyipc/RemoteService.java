// Stand-in for the private easyipc library (cn.uc): a service whose interfaces clients (e) in any process
// call through its binder, and whose process's events (g) reach the clients that subscribed to them.
package cn.uc.android.library.easyipc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RemoteService extends Service {
    private final Map<IBinder, g.a_2> subscribers = new HashMap<>();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case Ipc.CALL:
                    call(data, reply);
                    return true;
                case Ipc.SUBSCRIBE:
                    subscribe(data.readString(), data.readStrongBinder());
                    return true;
                case Ipc.UNSUBSCRIBE:
                    unsubscribe(data.readStrongBinder());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        a();
    }

    /** start-up hook of the service */
    protected void a() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void call(Parcel data, Parcel reply) {
        ClassLoader loader = getClass().getClassLoader();
        try {
            Class<?> iface = Class.forName(data.readString(), false, loader);
            String name = data.readString();
            String[] types = data.createStringArray();
            Object[] args = data.readArray(loader);
            if (!iface.isInstance(this)) {
                throw new IllegalStateException(getClass().getName() + " does not serve " + iface.getName());
            }
            Object result = find(iface, name, types).invoke(this, args);
            reply.writeInt(0);
            reply.writeValue(result);
        } catch (InvocationTargetException e) {
            reply.writeInt(1);
            reply.writeString(String.valueOf(e.getCause()));
        } catch (Exception e) {
            reply.writeInt(1);
            reply.writeString(String.valueOf(e));
        }
    }

    private static Method find(Class<?> iface, String name, String[] types) throws NoSuchMethodException {
        for (Method m : iface.getMethods()) {
            if (m.getName().equals(name) && Arrays.equals(Ipc.typeNames(m), types)) {
                return m;
            }
        }
        throw new NoSuchMethodException(iface.getName() + "." + name);
    }

    private void subscribe(String key, IBinder callback) {
        g.a_2 listener = (k, value) -> {
            if (!key.equals(k)) {
                return;
            }
            Parcel event = Parcel.obtain();
            try {
                event.writeValue(value);
                callback.transact(Ipc.EVENT, event, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
                unsubscribe(callback);
            } finally {
                event.recycle();
            }
        };
        synchronized (subscribers) {
            subscribers.put(callback, listener);
        }
        g.a().a(listener);
    }

    private void unsubscribe(IBinder callback) {
        g.a_2 listener;
        synchronized (subscribers) {
            listener = subscribers.remove(callback);
        }
        if (listener != null) {
            g.a().b(listener);
        }
    }
}
