/*
 * Shows each secondary page (tabs, about, acceleration, accelerated domains, video list) on top of
 * a MainActivity and drives it through clicks, back presses and view-model values. show() builds
 * the activity lazily, pushes the page with show(main, true), and calls settle(), which runs a
 * second of looper time and lays the window out at 480x800 so that RecyclerView rows exist for
 * row(). RxJava errors are swallowed in every test, and afterwards the handler is reset along with
 * the proxy and tab-queue singletons.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.EasyFragment;

import com.net.FilterResult;

import io.belnetia.R;
import io.belnetia.app.MainActivity;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.UserAgentHelper;
import io.belnetia.db.cache.KeyRecord;
import io.belnetia.download.DownloadTestSupport;
import io.belnetia.mvvm.viewmodel.SearchHistoryViewModel;
import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.QueueManager;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The pages BrowserFragment stacks over itself. BrowserFragment stops at the hidden pref key "" before it wires
 * their buttons (BrowserScreenTest), so each page is shown on MainActivity's page stack with the call BrowserFragment
 * makes (new XFragment().show(getHostActivity(), true)); MainActivity comes up as re-created from saved state (MainActivity:55).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Stays null until the first show(), so a test can open tabs before the activity exists.
     */
    private MainActivity main;

    @Before
    public void quietRx() {
        // With a handler set, RxJava hands undeliverable errors to it instead of the thread's
        // uncaught-exception handler, so such errors cannot end the test.
        RxJavaPlugins.setErrorHandler(e -> { });
    }

    private void openMain() {
        // Passing a Bundle to setup makes onCreate see saved state, the re-created path.
        main = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
    }

    @After
    public void tearDown() {
        ProxyManager.getInstance().stop();
        QueueManager.getInstance().clear();
        RxJavaPlugins.reset();
    }

    private <T extends EasyFragment> T show(T page) {
        if (main == null) {
            openMain();
        }
        // The true argument matches the call BrowserFragment makes when it stacks these pages.
        page.show(main, true);
        settle();
        return page;
    }

    /**
     * Idles the main looper for a second, then forces a measure and layout at 480x800. Without the
     * layout pass RecyclerView binds no view holders, and row() would find none.
     */
    private void settle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // calling this before settle() throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabListSwitchesToATabAndClosesOne() {
        // tabs open only before MainActivity:46 stores its int under the hidden key "" (see the end)
        QueueManager tabs = QueueManager.getInstance();
        // Tabs are opened while main is still null, before any MainActivity has run; the tab
        // opened last becomes current.
        BrowserTab first = tabs.openTab(RuntimeEnvironment.getApplication(), "http://127.0.0.1/one");
        BrowserTab second = tabs.openTab(RuntimeEnvironment.getApplication(), "http://127.0.0.1/two");
        assertSame(second, tabs.getCurrent());

        TabsFragment page = show(new TabsFragment());
        RecyclerView list = page.getView().findViewById(R.id.rv_page_list);
        // Both tabs are listed, and the current one (position 1) is drawn selected.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("http://127.0.0.1/one", ((TextView) row(list, 0).findViewById(R.id.tv_url)).getText().toString());
        assertTrue(row(list, 1).isSelected());
        // Tapping a row makes that tab current and takes the tab page off the stack.
        row(list, 0).performClick();
        settle();
        assertSame(first, tabs.getCurrent());
        assertNotSame(page, main.getPageStack().getTop());

        page = show(new TabsFragment());
        list = page.getView().findViewById(R.id.rv_page_list);
        // Closing row 1 removes the second tab and leaves the first in place.
        row(list, 1).findViewById(R.id.iv_close).performClick();
        settle();
        assertEquals(1, tabs.getTabs().size());
        assertSame(first, tabs.getTabs().get(0));
        // Closing the last tab shows the empty view instead of a list.
        row(list, 0).findViewById(R.id.iv_close).performClick();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_page_empty).getVisibility());

        // BrowserTab:62 -> UserAgentHelper:33 reads a String under that "": no tab opens once the app has run
        ClassCastException stop = assertThrows(ClassCastException.class, () -> tabs.openTab(main, "http://127.0.0.1/"));
        assertTrue(BrowserScreenTest.stoppedIn(stop, UserAgentHelper.class, "getCachedId"));
    }

    @Test
    public void aboutPageShowsTheVersion() {
        AboutFragment page = show(new AboutFragment());
        TextView version = page.getView().findViewById(R.id.tv_version);
        // The version text comes from the formatted R.string.version resource with "1.0" filled
        // in.
        assertEquals(main.getString(R.string.version, "1.0"), version.getText().toString());
    }

    @Test
    public void accelerationPageSwitchesAndOpensTheDomainPageWhereAddingStops() throws Exception {
        AccelerateFragment page = show(new AccelerateFragment());
        SwitchCompat toggle = page.getView().findViewById(R.id.sw_accelerate);
        // The proxy is stopped in tearDown, so the switch starts unchecked.
        assertFalse(toggle.isChecked());
        // Clicking the layout row toggles both the proxy and the switch; a second click stops the
        // proxy again.
        page.getView().findViewById(R.id.layout_accelerate_switch).performClick();
        assertTrue(ProxyManager.getInstance().isRunning());
        assertTrue(toggle.isChecked());
        page.getView().findViewById(R.id.layout_accelerate_switch).performClick();
        assertFalse(ProxyManager.getInstance().isRunning());

        page.getView().findViewById(R.id.tv_accelerated_websites).performClick();
        settle();
        AccelerateDomainFragment domains = (AccelerateDomainFragment) main.getPageStack().getTop();
        // the saved domains never list: Room's table SQL is hidden (AppDatabase_Impl:25)
        RecyclerView list = domains.getView().findViewById(R.id.rv_list);
        assertEquals(View.VISIBLE, domains.getView().findViewById(R.id.layout_desc).getVisibility());
        domains.getView().findViewById(R.id.fab_add_domain).performClick();
        settle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_domain)).setText("example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // SearchHistoryViewModel.submitQuery: the host pattern is a hidden string "", so no domain is ever added
        assertEquals("example.com", ShadowToast.getTextOfLatestToast());
        // Adding ends with a toast that repeats the typed text, and the list keeps only its switch
        // header.
        assertEquals(1, list.getAdapter().getItemCount()); // the switch header only: nothing to select or delete

        // a site as the saved list would bring it: marked with a long press, back leaves edit mode, unmarks it and keeps it
        SearchHistoryViewModel model = (SearchHistoryViewModel) DownloadTestSupport.get(domains, "viewModel");
        KeyRecord site = KeyRecord.withKey("example.com");
        model.setValue(SearchHistoryViewModel.HISTORY_KEY, new ArrayList<>(Collections.singletonList(site)));
        settle();
        // Position 1 is the site, since position 0 is the switch header; a long press marks the
        // site for removal.
        assertTrue(row(list, 1).performLongClick());
        assertTrue(model.isMarked(site));
        // Back while marking only leaves edit mode: the domain page stays on top, the mark is
        // dropped and the site stays, so the list holds header plus site.
        main.onBackPressed();
        settle();
        assertSame(domains, main.getPageStack().getTop());
        assertFalse(model.isMarked(site));
        assertEquals(2, list.getAdapter().getItemCount());

        // the header's switch is applied when the page is left with back
        row(list, 0).performClick();
        main.onBackPressed();
        settle();
        assertSame(page, main.getPageStack().getTop());
        assertTrue(ProxyManager.getInstance().isRunning());
    }

    @Test
    public void videoListOpensThePickedVideosInfoPage() {
        // The two results go in as a Parcelable array under ARG_VIDEO_LIST, the key the page
        // reads.
        FilterResult[] results = {new FilterResult("http://127.0.0.1/a", "First", null),
                new FilterResult("http://127.0.0.1/b", "Second", null)};
        Bundle args = new Bundle();
        args.putParcelableArray(VideoListFragment.ARG_VIDEO_LIST, results);
        VideoListFragment list = new VideoListFragment();
        list.setArguments(args);
        show(list);
        RecyclerView rows = list.getView().findViewById(R.id.rv_page_list);
        assertEquals("Second", ((TextView) row(rows, 1).findViewById(R.id.tv_title)).getText().toString());
        // Tapping the second row pushes VideoInfoFragment with that row's result as its
        // ARG_VIDEO_INFO argument.
        row(rows, 1).performClick();
        settle();
        VideoInfoFragment info = (VideoInfoFragment) main.getPageStack().getTop();
        FilterResult picked = info.getArguments().getParcelable(VideoInfoFragment.ARG_VIDEO_INFO);
        assertEquals("Second", picked.title);
    }
}
