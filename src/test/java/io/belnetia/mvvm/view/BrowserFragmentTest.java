/*
 * Drives BrowserFragment inside a bare EasyFragmentActivity and checks how pages stack over it:
 * the download list, the bookmark drawer, the home tabs, the address bar and the file manager
 * opened for the download folder. Each test acts through view clicks, menu actions or
 * onBackPressed, then settle() runs the main looper for up to a second so posted transactions
 * finish. A DbStops per test gives a fresh database and captures the errors raised by the home and
 * bookmark lists' queries. The bookmark tests then feed rows straight into the drawer's view model
 * to reach its list.
 */
package io.belnetia.mvvm.view;

import static io.belnetia.db.DbStops.assertStopsAtOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.lib.easyfragment.EasyFragment;

import com.file.manager.activities.FileManagerActivity;
import com.google.android.material.tabs.TabLayout;

import io.belnetia.R;
import io.belnetia.common.util.CacheDirUtils;
import io.belnetia.db.DbStops;
import io.belnetia.db.cache.PageRecord;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.mvvm.viewmodel.NativeAdViewModel;
import io.belnetia.pojo.EntryWrapper;
import io.belnetia.pojo.QueueManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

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
    /**
     * Compared only with tab urls and the bookmark row's text; nothing here serves it.
     */
    private static final String URL = "http://127.0.0.1/page";

    private DbStops db;
    private ActivityController<EasyFragmentActivity> controller;
    private EasyFragmentActivity host;
    private BrowserFragment browser;

    @Before
    public void showBrowser() throws Exception {
        db = new DbStops();
        // MainActivity stops before its first page can show (MainActivityFirstPageTest), so its base class hosts the page as MainActivity:56-58 does
        controller = Robolectric.buildActivity(EasyFragmentActivity.class).setup();
        host = controller.get();
        browser = new BrowserFragment();
        // The browser is the first page shown, so it is what the stack's top returns to after
        // back.
        browser.show(host, false);
        // Runs the posted fragment transaction so the browser's view exists before any test looks
        // it up.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void reset() {
        // The activity is destroyed before DbStops resets the Rx hooks and stops its pool.
        controller.destroy();
        db.close();
        // Tabs opened by the tests would otherwise stay in the singleton queue.
        QueueManager.getInstance().clear();
    }

    @Test
    public void downloadListStacksAboveAndBackClosesIt() {
        browser.getView().findViewById(R.id.iv_download).performClick();
        settle();
        assertTrue(host.getPageStack().getTop() instanceof DownloadTaskFragment);

        host.onBackPressed();
        settle();
        assertSame(browser, host.getPageStack().getTop());
        // Back pops only the top page; with the browser left on top, the activity keeps running.
        assertFalse(host.isFinishing());
    }

    // the keyboard may send an action the bar does not list with no key event; the Enter key loads the typed address
    @Test
    public void unlistedActionPassesAndEnterKeyLoadsTheTypedAddress() {
        SearchView bar = browser.getView().findViewById(R.id.search);
        bar.setText(URL);
        bar.onEditorAction(EditorInfo.IME_ACTION_NONE);
        // onKeyDown returns true when the bar consumed Enter.
        assertTrue(bar.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        settle();
        // The typed address becomes the url of the first tab in the queue, which was empty at the
        // start.
        assertEquals(URL, QueueManager.getInstance().getTabs().get(0).getUrl());
    }

    // Job: the menu's download folder entry opens the file manager on the folder in use; the folder chosen there
    // comes back under "path", but BrowserFragment:787 reads the hidden extra "", so the folder in use stays
    @Test
    public void downloadFolderEntryOpensTheFileManagerOnTheFolderInUse() {
        // The folder before the pick, compared with both the extra that is sent and the folder
        // after the result.
        File before = CacheDirUtils.getDownloadDir();
        Toolbar toolbar = browser.getView().findViewById(R.id.tb_toolbar);
        // performIdentifierAction returns true when the menu item's handler ran.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.mi_download_path, 0));
        // The shadow records the start instead of performing it; the intent is checked and later
        // passed back with the result.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FileManagerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(before.getAbsolutePath(), pick.getStringExtra(FileManagerActivity.EXTRA_PATH));
        assertTrue(pick.getBooleanExtra(FileManagerActivity.EXTRA_PICK_FOLDER, false));
        // The result names a subfolder of the current folder under the file manager's own path
        // extra.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(FileManagerActivity.EXTRA_PATH, new File(before, "Movies").getPath()));
        // The download folder is unchanged after the result is delivered.
        assertEquals(before, CacheDirUtils.getDownloadDir());
    }

    @Test
    public void homeTabsSwitchAndBackReturnsToTheFirstTab() throws Exception {
        TabLayout tabs = browser.getView().findViewById(R.id.tabLayout);
        // The pager is the first child of the content container and is not looked up by id.
        ViewPager pager = (ViewPager) ((ViewGroup) browser.getView().findViewById(R.id.layout_content_container)).getChildAt(0);
        // Two tabs: home at position 0 and bookmarks at position 1.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        settle();
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem returns the fragment already created for that position, here a
        // BookmarkFragment.
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof BookmarkFragment);

        host.onBackPressed();
        settle();
        // Back on a tab other than the first moves the pager to tab 0 instead of popping the
        // browser.
        assertEquals(0, pager.getCurrentItem());
        assertSame(browser, host.getPageStack().getTop());
        HomeFragment home = (HomeFragment) pager.getAdapter().instantiateItem(pager, 0);
        // both home lists bind the hidden key "" (HomeFragment:119,209): they share the recommendations' empty value,
        // and the recent sites never come, the hidden SQL of LinkDao.loadPages fails
        assertStopsAtOpen(db.stopAt("io.belnetia.db.PageDaoImpl"));
        // Neither home list holds an item after the query failed.
        assertEquals(0, ((RecyclerView) home.getView().findViewById(R.id.rv_recoment)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) home.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void bookmarkListShowsItemsAndLongClickSelectsOne() throws Exception {
        // The drawer is opened from the toolbar menu and settled before its views are read.
        BookmarkDrawerFragment drawer = openBookmarks();
        RecyclerView list = drawer.getView().findViewById(R.id.rv_bookmark_list);
        // the hidden SQL of ImageDao.observeAll stops loadItems: no bookmark reaches the list
        assertStopsAtOpen(db.stopAt("io.belnetia.db.ImageDaoImpl"));
        assertEquals(0, list.getAdapter().getItemCount());

        // Skips the failed query: rows are set on the drawer's view model directly, then the list
        // binds them.
        publishBookmark(drawer);
        // Position 0 is bound after settle, so its view holder exists.
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Example", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(URL, ((TextView) item.findViewById(R.id.tv_url)).getText().toString());
        // A long click enters edit mode: the row's checkbox shows and this row is checked.
        assertTrue(item.performLongClick());
        settle();
        CheckBox check = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_bookmark_item);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertTrue(check.isChecked());

        // the top page handles back: it leaves edit mode and stays
        host.onBackPressed();
        settle();
        // In edit mode the drawer consumes back, so it stays on top and the checkbox hides again.
        assertSame(drawer, host.getPageStack().getTop());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_bookmark_item).getVisibility());
    }

    @Test
    public void bookmarkClickHandsItsUrlBackToTheBrowser() throws Exception {
        BookmarkDrawerFragment drawer = openBookmarks();
        RecyclerView list = drawer.getView().findViewById(R.id.rv_bookmark_list);
        publishBookmark(drawer);
        // A plain click, outside edit mode, opens the bookmark's url.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();

        assertSame(browser, host.getPageStack().getTop());
        // The drawer's view is gone, so it was removed and not merely hidden.
        assertNull(drawer.getView());
        assertEquals(View.VISIBLE, browser.getView().getVisibility());
        // The url reaches the current tab, the one the browser shows.
        assertEquals(URL, QueueManager.getInstance().getCurrent().getUrl());
    }

    private BookmarkDrawerFragment menuOpensBookmarks() {
        Toolbar toolbar = browser.getView().findViewById(R.id.tb_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.mi_bookmark, 0));
        EasyFragment top = host.getPageStack().getTop();
        // The drawer targets the browser, and that target is how a clicked url gets back to it.
        assertSame(browser, top.getTargetFragment());
        return (BookmarkDrawerFragment) top;
    }

    /**
     * The stack already has the drawer on top before the looper runs; settle then lets its view be
     * created.
     */
    private BookmarkDrawerFragment openBookmarks() {
        BookmarkDrawerFragment drawer = menuOpensBookmarks();
        settle();
        return drawer;
    }

    // what NativeAdViewModel.publishItems does with the rows the DAO would read: a bookmark saved as BrowserFragment.saveBookmark makes it
    private static void publishBookmark(BookmarkDrawerFragment drawer) throws Exception {
        // The field is declared on BaseLoadingFragment, so it is looked up there and not on the
        // drawer's class.
        Field field = BaseLoadingFragment.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        NativeAdViewModel model = (NativeAdViewModel) field.get(drawer);
        // One row under NativeAdViewModel.AD_KEY, wrapping a PageRecord of the test url and the
        // title Example, with the third value left null.
        model.setValue(NativeAdViewModel.AD_KEY, Collections.singletonList(new EntryWrapper(new PageRecord(URL, "Example", null))));
        settle();
    }

    private static void settle() {
        // Runs tasks due within the next second of looper time as well as those due now, which
        // idleMainLooper() alone would not reach.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
