/*
 * Exercises the selection bookkeeping of HistoryViewModel, NativeAdViewModel and
 * SearchHistoryViewModel directly, without any screen. Each test first shows that a delete with
 * nothing selected never enters the view model's write path, checked after DbStops.drain. It then
 * selects one item and shows that the delete reaches a database open in the DAO. DbStops is built
 * for each test and closed afterwards.
 */
package io.belnetia.mvvm.viewmodel;

import static io.belnetia.db.DbStops.assertStopsAtOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.belnetia.db.DbStops;
import io.belnetia.db.cache.ImageRecord;
import io.belnetia.db.cache.KeyRecord;
import io.belnetia.db.cache.PageRecord;
import io.belnetia.pojo.BookmarkItem;
import io.belnetia.pojo.EntryWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The selection rules of the history, bookmark and accelerated-site lists, which run before the database. */
@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {
    /**
     * The application serves as the Context the delete calls take.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DbStops db;

    @Before
    public void setUp() throws Exception {
        db = new DbStops();
    }

    @After
    public void tearDown() {
        db.close();
    }

    // History tab: a second toggle deselects, clearSelection drops all, and deleting runs only with a selection
    @Test
    public void historySelectionAndDelete() throws Exception {
        HistoryViewModel vm = new HistoryViewModel();
        BookmarkItem a = new BookmarkItem(new ImageRecord("https://a.test/", "A", null));
        BookmarkItem b = new BookmarkItem(new ImageRecord("https://b.test/", "B", null));
        // Toggling a, then b, then a again leaves only b selected, so the count is 1.
        vm.toggleItem(a);
        vm.toggleItem(b);
        vm.toggleItem(a);
        assertFalse(a.isSelected());
        assertTrue(b.isSelected());
        assertEquals(1, vm.getItemCount());
        // clearSelection unselects b as well as zeroing the count.
        vm.clearSelection();
        assertFalse(b.isSelected());
        assertEquals(0, vm.getItemCount());
        vm.deleteAll(app);
        // drain waits for queued database work, so anyThrough sees every path that ran.
        db.drain();
        assertFalse(db.anyThrough("io.belnetia.mvvm.viewmodel.HistoryViewModel.insertSelected"));

        // With one item selected, deleteAll goes through to the DAO's delete.
        vm.toggleItem(b);
        vm.deleteAll(app);
        assertStopsAtOpen(db.stopAt("io.belnetia.db.RoomImageDao.deleteAll"));
    }

    // Bookmark drawer: the same for bookmarks
    @Test
    public void bookmarkSelectionAndDelete() throws Exception {
        NativeAdViewModel vm = new NativeAdViewModel();
        EntryWrapper a = new EntryWrapper(new PageRecord("https://a.test/", "A", null));
        // Two toggles cancel each other out: a is unselected and the count is 0.
        vm.toggleSelection(a);
        vm.toggleSelection(a);
        assertFalse(a.isSelected());
        assertEquals(0, vm.getSelectedCount());
        vm.deleteSelected(app);
        db.drain();
        assertFalse(db.anyThrough("io.belnetia.mvvm.viewmodel.NativeAdViewModel.persistSelected"));

        // With a selected, deleteSelected reaches ImageDaoImpl.deleteAll's database open.
        vm.toggleSelection(a);
        vm.deleteSelected(app);
        assertStopsAtOpen(db.stopAt("io.belnetia.db.ImageDaoImpl.deleteAll"));
    }

    // Accelerated sites: unmarking undoes marking; removing deletes only what is marked, and a failed delete keeps the mark
    @Test
    public void siteMarksAndRemoval() throws Exception {
        SearchHistoryViewModel vm = new SearchHistoryViewModel(app);
        KeyRecord r = KeyRecord.withKey("example.com");
        // Marking and then unmarking leaves nothing marked, so commitRemovals has nothing to
        // delete.
        vm.markForRemoval(r);
        assertTrue(vm.isMarked(r));
        vm.unmarkForRemoval(r);
        assertFalse(vm.isMarked(r));
        vm.commitRemovals();
        db.drain();
        assertFalse(db.anyThrough("io.belnetia.mvvm.viewmodel.SearchHistoryViewModel.deleteMarked"));

        vm.markForRemoval(r);
        vm.commitRemovals();
        assertStopsAtOpen(db.stopAt("io.belnetia.db.RecordDaoImpl.deleteAll"));
        // The delete did not complete, so the site stays marked and the marked count is still 1.
        assertEquals(1, vm.getMarkedCount());
    }
}
