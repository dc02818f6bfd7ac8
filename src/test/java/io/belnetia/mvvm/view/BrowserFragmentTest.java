package io.belnetia.mvvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.lib.easyfragment.b_2;

import com.google.android.material.tabs.TabLayout;

import io.belnetia.R;
import io.belnetia.db.cache.PageRecord;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.mvvm.viewmodel.NativeAdViewModel;
import io.belnetia.pojo.EntryWrapper;
import io.belnetia.pojo.QueueManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** BrowserFragment and the pages it stacks over itself, on the page stack of MainActivity's base class. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    private static final String URL = "http://127.0.0.1/page";

    private final List<Throwable> rxErrors = new CopyOnWriteArrayList<>();
    private ActivityController<EasyFragmentActivity> controller;
    private EasyFragmentActivity host;
    private BrowserFragment browser;

    @Before
    public void showBrowser() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        // MainActivity stops before its first page can show (MainActivityFirstPageTest), so its base class hosts the page as MainActivity:57-58 does
        controller = Robolectric.buildActivity(EasyFragmentActivity.class).setup();
        host = controller.get();
        browser = new BrowserFragment();
        browser.a(host, false);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void reset() {
        controller.destroy();
        RxJavaPlugins.reset();
        QueueManager.getInstance().clear();
    }

    @Test
    public void downloadListStacksAboveAndBackClosesIt() {
        browser.getView().findViewById(R.id.iv_download).performClick();
        settle();
        assertTrue(host.k().a() instanceof DownloadTaskFragment);
        assertEquals(View.GONE, browser.getView().getVisibility());

        host.onBackPressed();
        settle();
        assertSame(browser, host.k().a());
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, browser.getView().getVisibility());
        assertFalse(host.isFinishing());
    }

    @Test
    public void homeTabsSwitchAndBackReturnsToTheFirstTab() throws Exception {
        TabLayout tabs = browser.getView().findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) ((ViewGroup) browser.getView().findViewById(R.id.layout_content_container)).getChildAt(0);
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof BookmarkFragment);

        host.onBackPressed();
        settle();
        assertEquals(0, pager.getCurrentItem());
        assertSame(browser, host.k().a());
        HomeFragment home = (HomeFragment) pager.getAdapter().instantiateItem(pager, 0);
        // both home lists bind the hidden key "" (HomeFragment:119,209): they share the recommendations' empty value,
        // and the recent sites never come, the hidden SQL of LinkDao.loadPages fails
        awaitSqlError("PageDaoImpl");
        assertEquals(0, ((RecyclerView) home.getView().findViewById(R.id.rv_recoment)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) home.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void backOnTheRootPageAsksBeforeLeaving() {
        View exit = browser.getView().findViewById(R.id.layout_exit);
        host.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        host.onBackPressed();
        assertEquals(View.GONE, exit.getVisibility());
        assertFalse(host.isFinishing());
    }

    @Test
    public void bookmarkListShowsItemsAndLongClickSelectsOne() throws Exception {
        BookmarkDrawerFragment drawer = openBookmarks();
        RecyclerView list = drawer.getView().findViewById(R.id.rv_bookmark_list);
        // the hidden SQL of ImageDao.observeAll stops loadItems: no bookmark reaches the list
        awaitSqlError("ImageDaoImpl");
        assertEquals(0, list.getAdapter().getItemCount());

        publishBookmark(drawer);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Example", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(URL, ((TextView) item.findViewById(R.id.tv_url)).getText().toString());
        assertTrue(item.performLongClick());
        settle();
        CheckBox check = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_bookmark_item);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertTrue(check.isChecked());

        // the top page handles back: it leaves edit mode and stays
        host.onBackPressed();
        settle();
        assertSame(drawer, host.k().a());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_bookmark_item).getVisibility());
    }

    @Test
    public void bookmarkClickHandsItsUrlBackToTheBrowser() throws Exception {
        BookmarkDrawerFragment drawer = openBookmarks();
        RecyclerView list = drawer.getView().findViewById(R.id.rv_bookmark_list);
        publishBookmark(drawer);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();

        assertSame(browser, host.k().a());
        assertNull(drawer.getView());
        assertEquals(View.VISIBLE, browser.getView().getVisibility());
        assertEquals(URL, QueueManager.getInstance().getCurrent().getUrl());
    }

    @Test
    public void pageHooksRunAroundTheEnterAnimation() {
        BookmarkDrawerFragment drawer = menuOpensBookmarks();
        host.getSupportFragmentManager().executePendingTransactions();
        // al() has run (title set), am() waits for the enter animation (it binds the list)
        Toolbar toolbar = drawer.getView().findViewById(R.id.tb_toolbar);
        assertEquals(host.getString(R.string.bookmark), toolbar.getTitle().toString());
        assertNull(((RecyclerView) drawer.getView().findViewById(R.id.rv_bookmark_list)).getAdapter());
        assertEquals(View.VISIBLE, browser.getView().getVisibility());

        settle();
        assertTrue(((RecyclerView) drawer.getView().findViewById(R.id.rv_bookmark_list)).getAdapter() != null);
        assertEquals(View.GONE, browser.getView().getVisibility());
    }

    private BookmarkDrawerFragment menuOpensBookmarks() {
        Toolbar toolbar = browser.getView().findViewById(R.id.tb_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.mi_bookmark, 0));
        b_2 top = host.k().a();
        assertSame(browser, top.getTargetFragment());
        return (BookmarkDrawerFragment) top;
    }

    private BookmarkDrawerFragment openBookmarks() {
        BookmarkDrawerFragment drawer = menuOpensBookmarks();
        settle();
        return drawer;
    }

    // what NativeAdViewModel.publishItems does with the rows the DAO would read: a bookmark saved as BrowserFragment.saveBookmark makes it
    private static void publishBookmark(BookmarkDrawerFragment drawer) throws Exception {
        Field field = BaseLoadingFragment.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        NativeAdViewModel model = (NativeAdViewModel) field.get(drawer);
        model.setValue(NativeAdViewModel.AD_KEY, Collections.singletonList(new EntryWrapper(new PageRecord(URL, "Example", null))));
        settle();
    }

    // waits (10 s at most) for the hidden SQL's "not an error" of dao to come to the unhandled-error hook
    private void awaitSqlError(String dao) throws InterruptedException {
        for (int i = 0; i < 500 && !hasSqlError(dao); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(rxErrors.toString(), hasSqlError(dao));
    }

    private boolean hasSqlError(String dao) {
        for (Throwable t : rxErrors) {
            Throwable c = t.getCause();
            if (c instanceof SQLiteException && c.getMessage().contains("not an error")
                    && Arrays.toString(c.getStackTrace()).contains(dao)) {
                return true;
            }
        }
        return false;
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
