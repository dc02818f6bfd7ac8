/*
 * Drives MainActivity through Robolectric setup on clean shared state and expects creation to end
 * with a ClassCastException raised inside the browser page's main-content step. The tests then
 * inspect the activity and the top page left behind. Every test starts from the same interrupted
 * state, built in openMain and released in tearDown: the tab queue singleton, a DbStops helper
 * that watches database opens, the page's EventBus registration and the proxy. From there they
 * check the toolbar menu, the search bar, the exit prompt, the typed-search path, and the dialog
 * raised once the proxy's free quota is used up.
 */
package io.belnetia.mvvm.view;

import static io.belnetia.db.DbStops.assertStopsAtOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;

import io.belnetia.R;
import io.belnetia.app.MainActivity;
import io.belnetia.common.util.AdBlocker;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.db.DbStops;
import io.belnetia.mvvm.viewmodel.AppViewModel;
import io.belnetia.pojo.QueueManager;
import io.belnetia.suggest.SuggestionSourceSettings;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The browser page as MainActivity shows it on a fresh install, up to where the hidden pref key "" stops it, then
 * what the parts wired before the stop do in the state it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {
    /**
     * Created fresh for each test and closed in tearDown; stopAt and assertStopsAtOpen use it to
     * tell which call path reached a database open.
     */
    private DbStops db;
    private MainActivity main;
    private BrowserFragment page;

    /**
     * Scans only the throwable's own frames, not its cause chain, and matches by class name and
     * method name, so all overloads of a method count. For example, it is true for
     * ("getCurrentSource" in SuggestionSourceSettings) if any frame of e has exactly that class
     * and method.
     */
    static boolean stoppedIn(Throwable e, Class<?> cls, String method) {
        return Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(cls.getName())
                && f.getMethodName().equals(method));
    }

    @Before
    public void openMain() throws Exception {
        // QueueManager.getInstance() is shared by every test in the run, so leftover tabs are
        // cleared before setup as well as after.
        QueueManager.getInstance().clear();
        db = new DbStops();
        // setup() runs the whole create-start-resume sequence, so the exception escapes from that
        // single call rather than from a later step.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // hidden key "": MainActivity:46 stored the launch count as an int, BrowserFragment:740 ->
        // SuggestionSourceSettings:36 reads the search engine as a String under the same key
        ClassCastException stop = assertThrows(ClassCastException.class, controller::setup);
        assertTrue(stoppedIn(stop, SuggestionSourceSettings.class, "getCurrentSource"));
        assertTrue(stoppedIn(stop, BrowserFragment.class, "showMainContent"));
        // The controller still holds the activity after setup threw, so the half-built screen can
        // be examined.
        main = controller.get();
        // The page stack's top is the browser page whose main-content step was interrupted; the
        // tests read its views through main.
        page = (BrowserFragment) main.getPageStack().getTop();
    }

    @After
    public void tearDown() {
        // The default EventBus and the proxy and queue singletons outlive the test, so they are
        // reset here and nothing carries over to the next test.
        EventBus.getDefault().unregister(page);
        ProxyManager.getInstance().stop();
        QueueManager.getInstance().clear();
        db.close();
    }

    @Test
    public void browserPageHasBarMenuButtonsAndExitPromptBeforeTheStop() {
        Menu menu = ((Toolbar) main.findViewById(R.id.tb_toolbar)).getMenu();
        // These six items show right away, while the two page-specific items (add bookmark, copy
        // link) stay hidden because no page has loaded.
        for (int id : new int[]{R.id.mi_bookmark, R.id.mi_update, R.id.mi_about, R.id.mi_download_path,
                R.id.mi_download_manager, R.id.mi_ad_block}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        assertFalse(menu.findItem(R.id.mi_add_bookmark).isVisible());
        assertFalse(menu.findItem(R.id.mi_copy_link).isVisible());
        assertTrue(main.findViewById(R.id.search) instanceof SearchView);
        // With no page history, back and forward start disabled.
        assertFalse(main.findViewById(R.id.iv_back).isEnabled());
        assertFalse(main.findViewById(R.id.iv_forward).isEnabled());
        assertNotNull(main.findViewById(R.id.tabLayout));

        MenuItem adBlock = menu.findItem(R.id.mi_ad_block);
        // The starting ad-block state is read rather than assumed, because AdBlocker is shared and
        // may be in either state.
        boolean blocking = AdBlocker.getInstance().isEnabled();
        assertTrue(menu.performIdentifierAction(R.id.mi_ad_block, 0));
        // One press flips both the item's check mark and the blocker; if blocking started true,
        // both read false afterwards.
        assertEquals(!blocking, adBlock.isChecked());
        assertEquals(!blocking, AdBlocker.getInstance().isEnabled());
        // A second press restores the starting state, so the shared AdBlocker is left as it was
        // found.
        menu.performIdentifierAction(R.id.mi_ad_block, 0);
        assertEquals(blocking, AdBlocker.getInstance().isEnabled());

        View exit = main.findViewById(R.id.layout_exit);
        assertEquals(View.GONE, exit.getVisibility());
        // The first back press only reveals the exit layout; the activity keeps running.
        main.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertFalse(main.isFinishing());
        // the stop came before BrowserFragment:258-259 gave the prompt its clicks
        assertFalse(main.findViewById(R.id.tv_exit).hasOnClickListeners());
    }

    @Test
    public void typedSearchAndSuggestionsStopAtHiddenStrings() throws Exception {
        SearchView bar = main.findViewById(R.id.search);
        // the engine icon (BrowserFragment:325) never came, so the engine dialog has nothing to click
        assertNull(bar.getCompoundDrawables()[0]);
        // Submitting with GO sends the typed text through the page's search-or-load path, which
        // throws while it reads the current search source.
        bar.setText("cats");
        ClassCastException stop = assertThrows(ClassCastException.class,
                () -> bar.onEditorAction(EditorInfo.IME_ACTION_GO));
        assertTrue(stoppedIn(stop, BrowserFragment.class, "searchOrLoad"));
        assertTrue(stoppedIn(stop, SuggestionSourceSettings.class, "getCurrentSource"));
        // The exception comes before any tab opens, so the queue stays empty.
        assertTrue(QueueManager.getInstance().getTabs().isEmpty());

        // suggestions: the local ones stop at the hidden table SQL
        ListAdapter suggestions = bar.getAdapter();
        ((android.widget.Filterable) suggestions).getFilter().filter("cats");
        // Filtering runs the local suggestion lookups on a worker; each DAO's query is expected to
        // end at the database open.
        assertStopsAtOpen(db.stopAt("io.belnetia.db.ImageDaoImpl$"));
        assertStopsAtOpen(db.stopAt("io.belnetia.db.RoomImageDao$"));

        // behind the stop, a chosen engine would not hold: every engine's URL is "" (SuggestionSourceSettings:41,53)
        AppViewModel model = new AppViewModel();
        model.setSearchEngine(main, model.getSearchEngines().get(1));
        assertSame(model.getSearchEngines().get(0), model.getSearchEngine(main));
    }

    @Test
    public void usedUpAccelerationQuotaAsksWithoutButtons() {
        // Runs start/stop getFreeLimit() - 1 times; with a limit of 3, for example, two cycles
        // pass and no dialog appears yet.
        ProxyManager proxy = ProxyManager.getInstance();
        for (int i = 1; i < proxy.getFreeLimit(); i++) {
            proxy.start();
            proxy.stop();
        }
        assertNull(ShadowDialog.getLatestDialog());
        // This last cycle reaches the limit; the dialog is posted to the main looper, so the
        // looper is idled before it is looked up.
        proxy.start();
        proxy.stop();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read from the dialog's standard android.R.id.message view.
        assertEquals(main.getString(R.string.run_out_of_free_data),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // CommonUtils:55,58: both labels are hidden strings "", so the uncancelable dialog shows no button
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
