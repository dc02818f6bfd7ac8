// Stand-in for the private easyipc library (cn.uc): the transaction codes shared by the client (e) and
// RemoteService. A call carries interface name, method name, parameter type names and arguments (Parcel
// values: primitives, String, List, Parcelable, Serializable ...); the reply carries a status and the result.
package cn.uc.android.library.easyipc;

import android.os.IBinder;

final class Ipc {
    static final int CALL = IBinder.FIRST_CALL_TRANSACTION;
    static final int SUBSCRIBE = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int UNSUBSCRIBE = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int EVENT = IBinder.FIRST_CALL_TRANSACTION + 3;

    private Ipc() {
    }

    static String[] typeNames(java.lang.reflect.Method method) {
        Class<?>[] types = method.getParameterTypes();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].getName();
        }
        return names;
    }
}
