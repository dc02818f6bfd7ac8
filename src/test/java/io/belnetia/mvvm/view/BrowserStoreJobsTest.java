/*
 * Shows a BrowserFragment on a plain EasyFragmentActivity, loads a fixed URL through its bundle
 * entry point, then triggers its storage jobs and uses DbStops to check that each one gets as far
 * as opening the database. setUp idles the main looper after showing the page and again after
 * loading, so that posted work has run before a test acts. Private members are reached through
 * reflection with DbStops.open.
 */
package io.belnetia.mvvm.view;

import static io.belnetia.db.DbStops.assertStopsAtOpen;
import static io.belnetia.db.DbStops.open;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import io.belnetia.R;
import io.belnetia.db.DbStops;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;
import io.belnetia.mvvm.viewmodel.AppViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The browser page's data jobs; every SQL string is hidden (""), so each stops when the database first opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowserStoreJobsTest {
    private static final String URL = "https://example.com/a";
    private DbStops db;
    private BrowserFragment browser;

    @Before
    public void setUp() throws Exception {
        // DbStops is built before the fragment so it also records opens made while the page
        // starts, such as the history tab's first load checked below.
        db = new DbStops();
        browser = new BrowserFragment();
        browser.show(Robolectric.buildActivity(EasyFragmentActivity.class).setup().get(), false);
        ShadowLooper.idleMainLooper();
        Bundle args = new Bundle();
        args.putString(BrowserFragment.EXTRA_URL, URL);
        // The URL goes in under EXTRA_URL, the key that loadUrlFromBundle reads, so the current
        // tab's WebView has a page when the tests run.
        browser.loadUrlFromBundle(args);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        db.close();
    }

    // Job: bookmark the open page from the menu
    @Test
    public void bookmarkPage() throws Exception {
        // toolbar is a private field of BrowserFragment; open makes it readable so its menu can be
        // driven directly.
        Menu menu = ((Toolbar) open(BrowserFragment.class.getDeclaredField("toolbar")).get(browser)).getMenu();
        menu.performIdentifierAction(R.id.mi_add_bookmark, 0);
        // Saving runs off the click, so the looper is idled before the database open is checked.
        ShadowLooper.idleMainLooper();
        assertStopsAtOpen(db.stopAt("io.belnetia.mvvm.view.BrowserFragment.saveBookmark"));
    }

    // Job: a page's icon and its finish go to history (and to the most-visited count); the history tab lists history
    @Test
    public void recordVisitedPageAndListHistory() throws Exception {
        // getViewModel is declared on BaseViewModelFragment, so it is looked up there and invoked
        // on the browser instance.
        AppViewModel vm = (AppViewModel) open(BaseViewModelFragment.class.getDeclaredMethod("getViewModel")).invoke(browser);
        WebView page = vm.getCurrentTab().getWebView();
        // Robolectric's shadow returns the clients the page set on the WebView, so calling them
        // directly acts like a real icon arrival and page finish; a 2x2 bitmap is enough for an
        // icon.
        shadowOf(page).getWebChromeClient().onReceivedIcon(page, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        // Both callbacks post their writes, so the looper runs before the two seeder paths are
        // checked.
        ShadowLooper.idleMainLooper();
        assertStopsAtOpen(db.stopAt("io.belnetia.common.util.SocialLinkSeeder.insertLink"));
        assertStopsAtOpen(db.stopAt("io.belnetia.common.util.SocialLinkSeeder.cacheUrlEntry"));
        // the history tab (BookmarkFragment) loads its first page when the browser starts
        assertStopsAtOpen(db.stopAt("io.belnetia.db.RoomImageDao$4.queryRecords"));
    }
}
