// Stand-in for the private easyfragment library (cn.uc): base class of a page. A page is an androidx
// Fragment shown on its EasyFragmentActivity's stack (show(host, animate)); its root layout (@RootLayout) and
// content layout (@FragmentLayout) are inflated and its @InjectView fields injected before the onPageCreated() hook.
package cn.uc.android.lib.easyfragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.RootLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EasyFragment extends Fragment {
    public static final int ON_ATTACH = 1, ON_DETACH = 2, ON_CREATE = 3, ON_START = 4, ON_RESUME = 5,
            ON_PAUSE = 6, ON_STOP = 7, ON_HIDE = 8, ON_DESTROY_VIEW = 9, ON_DESTROY = 10;

    private final List<LifecycleListener> listeners = new ArrayList<>();
    private final List<Object[]> actions = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;
    private boolean closing;
    boolean nested;
    boolean animateIn;

    public EasyFragment() {
    }

    // ---- hooks of the page ----

    /** the views are made and injected */
    public void onPageCreated() {
    }

    /** the page has come in (after its enter animation) */
    public void onPageEntered() {
    }

    /** the page is active (top of the stack, activity resumed) */
    public void onPageResume() {
    }

    /** the page is no longer active */
    public void onPagePause() {
    }

    /** the page is hidden under another page */
    public void onPageHide() {
    }

    /** the page's views go away */
    public void onPageDestroyView() {
    }

    /** the back key on the top page; true when handled */
    public boolean onBackPressed() {
        if (!nested && getHostActivity() != null && getHostActivity().getPageStack().pages.size() > 1) {
            close(true);
            return true;
        }
        return false;
    }

    /** whether the page covers (hides) the page below it once shown */
    public boolean coversPageBelow() {
        return true;
    }

    /** custom enter animation: return true and call listener.onAnimationEnd when done */
    public boolean onEnterAnimation(View root, View below, Animation.AnimationListener listener) {
        return false;
    }

    /** custom exit animation: return true and call listener.onAnimationEnd when done */
    public boolean onExitAnimation(View root, View below, Animation.AnimationListener listener) {
        return false;
    }

    // ---- page actions ----

    public EasyFragmentActivity getHostActivity() {
        return (EasyFragmentActivity) getActivity();
    }

    public PageStack getPageStack() {
        return getHostActivity().getPageStack();
    }

    /** shows this page on top of the host's stack */
    public void show(EasyFragmentActivity host, boolean animate) {
        host.getPageStack().push(this, animate);
    }

    /** closes this page */
    public void close(boolean animate) {
        EasyFragmentActivity host = getHostActivity();
        if (closing || host == null || nested) {
            return;
        }
        closing = true;
        EasyFragment below = host.getPageStack().below(this);
        if (below != null && below.getView() != null) {
            below.getView().setVisibility(View.VISIBLE);
        }
        Runnable remove = () -> host.getPageStack().remove(this);
        if (!animate || rootView == null) {
            remove.run();
        } else if (!onExitAnimation(rootView, below == null ? null : below.getView(), new End(remove))) {
            rootView.animate().alpha(0f).setDuration(host.getPageStack().duration).withEndAction(remove);
        }
    }

    /** marks this page as a page inside another page (a pager page), not on the stack */
    public void setNested(boolean nested) {
        this.nested = nested;
    }

    public View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    /** runs action(obj) once at lifecycle event (1 attach ... 10 destroy, as LifecycleListener) */
    public <T> void runAt(int event, T obj, Consumer<T> action) {
        actions.add(new Object[]{event, obj, action});
    }

    public void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    public void post(Runnable action) {
        handler.post(action);
    }

    public void dispatchResume() {
        onPageResume();
        fire(ON_RESUME);
    }

    public void dispatchPause() {
        onPagePause();
        fire(ON_PAUSE);
    }

    public void dispatchHide() {
        onPageHide();
        fire(ON_HIDE);
    }

    public void dispatchDestroyView() {
        onPageDestroyView();
        fire(ON_DESTROY_VIEW);
    }

    // ---- androidx lifecycle ----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fire(ON_ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fire(ON_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = 0;
        FragmentLayout content = null;
        for (Class<?> c = getClass(); c != EasyFragment.class; c = c.getSuperclass()) {
            if (layout == 0 && c.getAnnotation(RootLayout.class) != null) {
                layout = c.getAnnotation(RootLayout.class).layout();
            }
            if (content == null) {
                content = c.getAnnotation(FragmentLayout.class);
            }
        }
        if (layout == 0 && content != null) {
            layout = content.layout();
            content = null;
        }
        if (layout == 0) {
            return null;
        }
        rootView = inflater.inflate(layout, container, false);
        if (content != null) {
            inflater.inflate(content.layout(), (ViewGroup) rootView.findViewById(content.container()), true);
        }
        for (Class<?> c = getClass(); c != EasyFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView inject = field.getAnnotation(InjectView.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(this, rootView.findViewById(inject.id()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        onPageCreated();
        EasyFragmentActivity host = getHostActivity();
        EasyFragment below = nested || host == null ? null : host.getPageStack().below(this);
        Runnable entered = () -> {
            if (below != null && below.getView() != null && coversPageBelow() && !closing) {
                below.getView().setVisibility(View.GONE);
                below.dispatchHide();
            }
            onPageEntered();
        };
        if (!animateIn) {
            entered.run();
        } else if (!onEnterAnimation(view, below == null ? null : below.getView(), new End(entered))) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(host.getPageStack().duration).withEndAction(entered);
        }
        animateIn = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        fire(ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!nested && getHostActivity() != null && getHostActivity().getPageStack().getTop() == this) {
            dispatchResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!nested && getHostActivity() != null && getHostActivity().getPageStack().getTop() == this) {
            dispatchPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        fire(ON_STOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dispatchDestroyView();
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fire(ON_DESTROY);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fire(ON_DETACH);
    }

    @SuppressWarnings("unchecked")
    private void fire(int event) {
        for (LifecycleListener l : new ArrayList<>(listeners)) {
            switch (event) {
                case ON_ATTACH: l.onAttach(); break;
                case ON_DETACH: l.onDetach(); break;
                case ON_CREATE: l.onCreate(); break;
                case ON_START: l.onStart(); break;
                case ON_RESUME: l.onResume(); break;
                case ON_PAUSE: l.onPause(); break;
                case ON_STOP: l.onStop(); break;
                case ON_HIDE: l.onHide(); break;
                case ON_DESTROY_VIEW: l.onDestroyView(); break;
                default: l.onDestroy(); break;
            }
        }
        for (Object[] a : new ArrayList<>(actions)) {
            if ((Integer) a[0] == event) {
                actions.remove(a);
                ((Consumer<Object>) a[2]).accept(a[1]);
            }
        }
    }

    private static class End implements Animation.AnimationListener {
        private final Runnable done;

        End(Runnable done) {
            this.done = done;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            done.run();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
