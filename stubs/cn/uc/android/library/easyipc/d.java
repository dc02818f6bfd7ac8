// Stand-in for the private easyipc library (cn.uc): receives the events of a key posted in a service's
// process.
package cn.uc.android.library.easyipc;

public interface d<T> {
    void a(T value);
}
