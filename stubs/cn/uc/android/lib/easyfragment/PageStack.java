// Stand-in for the private easyfragment library (cn.uc): the page stack of an EasyFragmentActivity.
package cn.uc.android.lib.easyfragment;

import java.util.ArrayList;
import java.util.List;

public class PageStack {
    final EasyFragmentActivity activity;
    final List<EasyFragment> pages = new ArrayList<>();
    long duration = 300;

    PageStack(EasyFragmentActivity activity) {
        this.activity = activity;
    }

    /** the top page, or null */
    public EasyFragment getTop() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** closes the pages above the topmost page of this class (and that page too when inclusive) */
    public void popTo(Class<? extends EasyFragment> pageClass, boolean inclusive, boolean animate) {
        int index = -1;
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pageClass.isInstance(pages.get(i))) {
                index = inclusive ? i : i + 1;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        for (int i = pages.size() - 1; i >= index; i--) {
            pages.get(i).close(animate && i == pages.size() - 1);
        }
    }

    /** animation duration of pages in ms */
    public void setAnimationDuration(int duration) {
        this.duration = duration;
    }

    // no settings of these two are read by the pages: they only switch defaults on
    public void c() {
    }

    public void d() {
    }

    void restore(EasyFragment page) {
        if (!page.nested && !pages.contains(page)) {
            pages.add(page);
        }
    }

    EasyFragment below(EasyFragment page) {
        int i = pages.indexOf(page);
        return i > 0 ? pages.get(i - 1) : null;
    }

    void push(EasyFragment page, boolean animate) {
        EasyFragment below = getTop();
        page.animateIn = animate;
        pages.add(page);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page)
                .commitAllowingStateLoss();
        if (below != null) {
            below.dispatchPause();
        }
    }

    void remove(EasyFragment page) {
        boolean top = getTop() == page;
        if (top) {
            page.dispatchPause();
        }
        pages.remove(page);
        activity.getSupportFragmentManager().beginTransaction()
                .remove(page)
                .commitAllowingStateLoss();
        EasyFragment below = getTop();
        if (top && below != null) {
            if (below.getView() != null) {
                below.getView().setVisibility(android.view.View.VISIBLE);
            }
            below.dispatchResume();
        }
    }
}
