// Stand-in for the private easyfragment library (cn.uc): listener of a page's lifecycle events.
package cn.uc.android.lib.easyfragment;

public interface LifecycleListener {
    default void onAttach() {
    }

    default void onDetach() {
    }

    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onHide() {
    }

    default void onDestroyView() {
    }

    default void onDestroy() {
    }
}
