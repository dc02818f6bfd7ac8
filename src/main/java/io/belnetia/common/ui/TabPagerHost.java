/*
 * Creates a ViewPager inside a container of a host EasyFragment, links it to a TabLayout, and
 * fills it lazily from a PageSupplier through a FragmentPagerAdapter on the host's child fragment
 * manager. Builder checks the host, container id and provider, then the private constructor
 * registers this object as a lifecycle listener and builds the pager at once, so the container
 * view must already exist when build is called. Later, resume, pause, hide and destroy-view events
 * from the host are passed on to the page that is current at that moment.
 */
package io.belnetia.common.ui;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.easyfragment.util.ViewIdGenerator;
import cn.uc.android.library.easylog.EasyLog;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.SoftReference;

public class TabPagerHost implements LifecycleListener {
    private EasyFragment host;
    private int pageCount;
    private int offscreenPageLimit;
    private View rootView;
    /**
     * A value of -1 means unset, which Builder.build rejects.
     */
    private int containerId = -1;
    /**
     * Optional; initViewPager attaches it only when it is non-null.
     */
    private ViewPager.OnPageChangeListener pageListener;
    private String[] titles;
    /**
     * Asked by the adapter's getItem for each page the fragment manager does not hold yet.
     */
    private PageSupplier provider;

    private TouchViewPaper viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter adapter;

    private TabPagerHost(EasyFragment host, View rootView, int containerId, int pageCount, int offscreenPageLimit, PageSupplier provider, ViewPager.OnPageChangeListener pageListener, String[] titles, TabLayout tabLayout) {
        this.host = host;
        this.rootView = rootView;
        this.containerId = containerId;
        this.pageCount = pageCount;
        this.offscreenPageLimit = offscreenPageLimit;
        this.provider = provider;
        this.pageListener = pageListener;
        this.titles = titles;
        this.tabLayout = tabLayout;
        // From this point the host's lifecycle events reach this object; the forwarding callbacks
        // read viewPager and adapter, which initViewPager sets next.
        host.addLifecycleListener(this);
        initViewPager();
    }

    private void initViewPager() {
        viewPager = new TouchViewPaper(host.getHostActivity());
        // FragmentPagerAdapter tags its fragments with the pager's id, so a unique generated id
        // lets the fragment manager find existing pages again.
        viewPager.setId(ViewIdGenerator.generateViewId());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new TabPagerAdapter(host.getChildFragmentManager(), titles);
        viewPager.setAdapter(adapter);
        // Tabs take their labels from getPageTitle, so titles must hold an entry for every page
        // index or tab setup fails.
        tabLayout.setupWithViewPager(viewPager);
        if (pageListener != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        ViewGroup parent;
        // A supplied root view is searched first; without one the host looks the id up itself.
        if (rootView != null) {
            parent = (ViewGroup) rootView.findViewById(containerId);
        } else {
            parent = (ViewGroup) host.findView(containerId);
        }
        // A missing container fails right away instead of leaving a pager that is never attached.
        if (parent == null) {
            throw new NullPointerException(com.a_2.a(new byte[]{}, ""));
        }
        parent.addView(viewPager);

        // With a page count of zero the adapter stays empty until setPageCount is called.
        if (pageCount > 0) {
            setPageCount(pageCount);
        }
    }

    /**
     * Switches at once if the pager already has a width; otherwise the switch waits for the first
     * layout pass that gives it one.
     */
    public void selectPage(final int page, final boolean smoothScroll) {
        if (viewPager.getWidth() > 0) {
            viewPager.setCurrentItem(page, smoothScroll);
        } else {
            // Wait for the first layout pass before switching pages
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Passes that still report zero width leave the listener registered so a later
                    // pass can try again.
                    if (viewPager.getWidth() <= 0) {
                        return;
                    }
                    // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                    // the removeGlobalOnLayoutListener spelling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    viewPager.setCurrentItem(page, smoothScroll);
                }
            });
        }
    }

    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Reapplies the stored offscreen limit, changes the value getCount reports, then notifies the
     * adapter so the pager and its linked tabs pick up the new count.
     */
    public void setPageCount(int pageCount) {
        viewPager.setOffscreenPageLimit(offscreenPageLimit);

        this.pageCount = pageCount;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when there are no pages; otherwise instantiateItem hands back the fragment the
     * manager already holds for the current position, or creates one through getItem.
     */
    public EasyFragment getCurrentFragment() {
        if (adapter.getCount() == 0) {
            return null;
        }
        return (EasyFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        private String[] titles;
        /**
         * Soft references to each instantiated page, keyed by position and overwritten on every
         * instantiateItem.
         */
        private SparseArray<SoftReference<EasyFragment>> fragmentCache;

        public TabPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
            fragmentCache = new SparseArray<>();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Used only when no fragment exists for the position, so the supplier must return a
            // new fragment each time.
            return provider.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // Reads the outer pageCount, which is why setPageCount must notify the adapter after
            // changing it.
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page, new or reused, must be an EasyFragment, or this cast throws a
            // ClassCastException.
            EasyFragment fragment = (EasyFragment) super.instantiateItem(container, position);
            fragment.setNested(true);
            fragmentCache.put(position, new SoftReference<>(fragment));
            EasyLog.debug(com.a_2.a(new byte[]{}, ""), position);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Defaults: containerId -1 fails build, pageCount 0 needs no provider, and offscreenPageLimit
     * 0 is passed as is to ViewPager, which raises values below 1 to 1.
     */
    public static class Builder {
        private EasyFragment host;
        private View container;
        private int containerId = -1;
        private int pageCount;
        private int offscreenPageLimit;
        private ViewPager.OnPageChangeListener pageListener;
        private String[] titles;
        private PageSupplier provider;
        private TabLayout tabLayout;

        public Builder setHost(EasyFragment host) {
            this.host = host;
            return this;
        }

        /**
         * Optional root view searched for containerId before falling back to the host.
         */
        public Builder setContainer(View container) {
            this.container = container;
            return this;
        }

        public Builder setTitles(String[] titles) {
            this.titles = titles;
            return this;
        }

        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setPageCount(int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        public Builder setOffscreenPageLimit(int offscreenPageLimit) {
            this.offscreenPageLimit = offscreenPageLimit;
            return this;
        }

        public Builder setTabLayout(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
            return this;
        }

        public Builder setProvider(PageSupplier provider) {
            this.provider = provider;
            return this;
        }

        /**
         * Checks run in order: host set, container id set, provider set when pageCount is
         * positive. tabLayout must also be set, because initViewPager uses it unconditionally.
         */
        public TabPagerHost build() {
            if (host == null) {
                throw new IllegalStateException(com.a_2.a(new byte[]{}, ""));
            }
            if (containerId == -1) {
                throw new IllegalStateException(com.a_2.a(new byte[]{},
                        ""));
            }
            if (pageCount > 0 && provider == null) {
                throw new IllegalStateException(com.a_2.a(new byte[]{}, ""));
            }
            return new TabPagerHost(host, container, containerId, pageCount, offscreenPageLimit, provider, pageListener, titles, tabLayout);
        }
    }

    /**
     * Creates the page for a position; the adapter only calls it when the fragment manager holds
     * no page there yet.
     */
    public interface PageSupplier {
        EasyFragment get(int position);
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Only the current page is told to resume; pages kept offscreen get nothing from here.
        EasyFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchResume();
        }
    }

    @Override
    public void onPause() {
        EasyFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onHide() {
        // Forwarded to the current page only, as with resume and pause.
        EasyFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchHide();
        }
    }

    @Override
    public void onDestroyView() {
        // getCurrentFragment may create the current page if the manager lacks it, just before its
        // view destruction is dispatched.
        EasyFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchDestroyView();
        }
    }

    @Override
    public void onDestroy() {

    }
}
