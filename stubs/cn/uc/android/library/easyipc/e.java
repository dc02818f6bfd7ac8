// Stand-in for the private easyipc library (cn.uc): the client of a RemoteService, in this or another
// process. a(iface) gives a proxy whose calls run on the service's implementation of iface; a(key, cb)
// hands the events posted under key in the service's process to cb on the main thread. The service is
// bound (and created) at once; calls without a result made before it is connected run once it is.
package cn.uc.android.library.easyipc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class e {
    private static final long CONNECT_WAIT_MS = 10000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ClassLoader loader = getClass().getClassLoader();
    private final List<Runnable> pending = new ArrayList<>();
    private final Map<IBinder, String> subscriptions = new ConcurrentHashMap<>();
    private IBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            List<Runnable> calls;
            synchronized (e.this) {
                binder = service;
                if (service == null) {
                    return;
                }
                e.this.notifyAll();
                calls = new ArrayList<>(pending);
                pending.clear();
            }
            for (Map.Entry<IBinder, String> s : subscriptions.entrySet()) {
                send(Ipc.SUBSCRIBE, s.getValue(), s.getKey());
            }
            for (Runnable call : calls) {
                call.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (e.this) {
                binder = null;
            }
        }
    };

    public e(Context context, Class<? extends Service> serviceClass) {
        this(context, serviceClass, false);
    }

    /** important: bind as important to the client (the service's process is kept like the client's) */
    public e(Context context, Class<? extends Service> serviceClass, boolean important) {
        context.bindService(new Intent(context, serviceClass), connection,
                Context.BIND_AUTO_CREATE | (important ? Context.BIND_IMPORTANT : 0));
    }

    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> iface) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return invoke(iface, method, args);
                });
    }

    private Object invoke(Class<?> iface, Method method, Object[] args) throws RemoteException {
        IBinder b;
        synchronized (this) {
            if (binder == null && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    wait(CONNECT_WAIT_MS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            b = binder;
            if (b == null && method.getReturnType() == void.class) {
                pending.add(() -> {
                    try {
                        call(binder, iface, method, args);
                    } catch (RemoteException ex) {
                        throw new IllegalStateException(ex);
                    }
                });
                return null;
            }
        }
        if (b == null) {
            throw new IllegalStateException("not connected to the service of " + iface.getName());
        }
        return call(b, iface, method, args);
    }

    private Object call(IBinder b, Class<?> iface, Method method, Object[] args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(iface.getName());
            data.writeString(method.getName());
            data.writeStringArray(Ipc.typeNames(method));
            data.writeArray(args == null ? new Object[0] : args);
            b.transact(Ipc.CALL, data, reply, 0);
            if (reply.readInt() != 0) {
                throw new IllegalStateException(reply.readString());
            }
            return reply.readValue(loader);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** subscribes callback to the events posted under key; dispose to unsubscribe */
    @SuppressWarnings("unchecked")
    public <T> Disposable a(String key, d<T> callback) {
        final boolean[] disposed = new boolean[1];
        IBinder receiver = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != Ipc.EVENT) {
                    return false;
                }
                Object value = data.readValue(loader);
                main.post(() -> {
                    if (!disposed[0]) {
                        callback.a((T) value);
                    }
                });
                return true;
            }
        };
        subscriptions.put(receiver, key);
        IBinder b;
        synchronized (this) {
            b = binder;
        }
        if (b != null) {
            send(Ipc.SUBSCRIBE, key, receiver);
        }
        return Disposables.fromRunnable(() -> {
            disposed[0] = true;
            subscriptions.remove(receiver);
            send(Ipc.UNSUBSCRIBE, null, receiver);
        });
    }

    private void send(int code, String key, IBinder receiver) {
        IBinder b;
        synchronized (this) {
            b = binder;
        }
        if (b == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            if (key != null) {
                data.writeString(key);
            }
            data.writeStrongBinder(receiver);
            b.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException ignored) {
            // the service is gone: subscriptions are sent again when it is connected again
        } finally {
            data.recycle();
        }
    }
}
