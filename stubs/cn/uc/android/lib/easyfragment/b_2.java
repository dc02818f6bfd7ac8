// Stand-in for the private easyfragment library (cn.uc): base class of a page. A page is an androidx
// Fragment shown on its EasyFragmentActivity's stack (a(host, animate)); its root layout (@b.a_2) and
// content layout (@FragmentLayout) are inflated and its @b.d fields injected before the al() hook.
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
import cn.uc.android.lib.easyfragment.b.a_2;
import cn.uc.android.lib.easyfragment.b.d;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class b_2 extends Fragment {
    private static final int ON_ATTACH = 1, ON_DETACH = 2, ON_CREATE = 3, ON_START = 4, ON_RESUME = 5,
            ON_PAUSE = 6, ON_STOP = 7, ON_HIDE = 8, ON_DESTROY_VIEW = 9, ON_DESTROY = 10;

    private final List<LifecycleListener> listeners = new ArrayList<>();
    private final List<Object[]> actions = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;
    private boolean closing;
    boolean nested;
    boolean animateIn;

    public b_2() {
    }

    // ---- hooks of the page ----

    /** the views are made and injected */
    public void al() {
    }

    /** the page has come in (after its enter animation) */
    public void am() {
    }

    /** the page is active (top of the stack, activity resumed) */
    public void aq() {
    }

    /** the page is no longer active */
    public void an() {
    }

    /** the page is hidden under another page */
    public void ao() {
    }

    /** the page's views go away */
    public void as() {
    }

    /** the back key on the top page; true when handled */
    public boolean onBackPressed() {
        if (!nested && aj() != null && aj().k().pages.size() > 1) {
            close(true);
            return true;
        }
        return false;
    }

    /** whether the page covers (hides) the page below it once shown */
    public boolean at() {
        return true;
    }

    /** custom enter animation: return true and call listener.onAnimationEnd when done */
    public boolean a(View root, View below, Animation.AnimationListener listener) {
        return false;
    }

    /** custom exit animation: return true and call listener.onAnimationEnd when done */
    public boolean b(View root, View below, Animation.AnimationListener listener) {
        return false;
    }

    // ---- page actions ----

    public EasyFragmentActivity aj() {
        return (EasyFragmentActivity) getActivity();
    }

    public PageStack ak() {
        return aj().k();
    }

    /** shows this page on top of the host's stack */
    public void a(EasyFragmentActivity host, boolean animate) {
        host.k().push(this, animate);
    }

    /** closes this page */
    public void close(boolean animate) {
        EasyFragmentActivity host = aj();
        if (closing || host == null || nested) {
            return;
        }
        closing = true;
        b_2 below = host.k().below(this);
        if (below != null && below.getView() != null) {
            below.getView().setVisibility(View.VISIBLE);
        }
        Runnable remove = () -> host.k().remove(this);
        if (!animate || rootView == null) {
            remove.run();
        } else if (!b(rootView, below == null ? null : below.getView(), new End(remove))) {
            rootView.animate().alpha(0f).setDuration(host.k().duration).withEndAction(remove);
        }
    }

    /** marks this page as a page inside another page (a pager page), not on the stack */
    public void b(boolean nested) {
        this.nested = nested;
    }

    public View d(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    /** runs action(obj) once at lifecycle event (1 attach ... 10 destroy, as LifecycleListener) */
    public <T> void a(int event, T obj, Consumer<T> action) {
        actions.add(new Object[]{event, obj, action});
    }

    public void a(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    public void b(Runnable action) {
        handler.post(action);
    }

    public void dispatchResume() {
        aq();
        fire(ON_RESUME);
    }

    public void dispatchPause() {
        an();
        fire(ON_PAUSE);
    }

    public void dispatchHide() {
        ao();
        fire(ON_HIDE);
    }

    public void dispatchDestroyView() {
        as();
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
        for (Class<?> c = getClass(); c != b_2.class; c = c.getSuperclass()) {
            if (layout == 0 && c.getAnnotation(a_2.class) != null) {
                layout = c.getAnnotation(a_2.class).a();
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
        for (Class<?> c = getClass(); c != b_2.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                d inject = field.getAnnotation(d.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(this, rootView.findViewById(inject.a()));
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
        al();
        EasyFragmentActivity host = aj();
        b_2 below = nested || host == null ? null : host.k().below(this);
        Runnable entered = () -> {
            if (below != null && below.getView() != null && at() && !closing) {
                below.getView().setVisibility(View.GONE);
                below.dispatchHide();
            }
            am();
        };
        if (!animateIn) {
            entered.run();
        } else if (!a(view, below == null ? null : below.getView(), new End(entered))) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(host.k().duration).withEndAction(entered);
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
        if (!nested && aj() != null && aj().k().a() == this) {
            dispatchResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!nested && aj() != null && aj().k().a() == this) {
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
