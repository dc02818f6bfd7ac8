/*
 * Runs real downloads against the local server from DownloadTestSupport, then opens
 * DownloadTaskFragment on a bare EasyFragmentActivity and checks what its list, its view model and
 * its menu and row handlers do with those tasks. download() is the common entry point: it serves a
 * body, hands it to DownloadRegistry, waits on the engine's task info, and picks that task out of
 * the events the support collected. Private fragment state is read with DownloadTestSupport.get
 * and private handlers are invoked with call(). Each test builds its own support and host, and the
 * support is closed afterwards.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.library.easydownload.model.DownloadTask;

import com.file.manager.activities.FileManagerActivity;
import com.net.FilterResult;
import com.net.MediaTrack;

import io.belnetia.R;
import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.DownloadTestSupport;
import io.belnetia.mvvm.viewmodel.DownloadViewModel;
import io.belnetia.pojo.DownloadInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskFragmentTest {
    /**
     * Shared helper for one test: it serves bodies, collects engine events in s.events, and can
     * hold transfers through s.gate.
     */
    private DownloadTestSupport s;
    private EasyFragmentActivity host;
    private DownloadTaskFragment list;
    private DownloadViewModel vm;

    @Before
    public void setUp() throws Exception {
        s = new DownloadTestSupport();
        host = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * Serves 50,000 bytes at path, queues track 0 of a FilterResult titled title, and waits until
     * getTaskInfo().c equals finished. In the first test both calls pass 1, so the gated second
     * call returns while its transfer is still under way.
     */
    private DownloadTask download(String path, String title, int finished) throws Exception {
        FilterResult result = new FilterResult("http://page.test/" + title, title, null);
        result.tracks.add(new MediaTrack().setUrl(s.serve(path, 200, DownloadTestSupport.bytes(50_000))));
        DownloadRegistry.getInstance().download(result, 0);
        DownloadTestSupport.await(() -> DownloadManager.getInstance().getTaskInfo().c == finished);
        // Picks the first DownloadTask event with this title; get() throws if the engine never
        // reported one, which fails the test.
        return (DownloadTask) s.events.stream().filter(e -> e instanceof DownloadTask
                && ((DownloadTask) e).title.equals(title)).findFirst().get();
    }

    /**
     * Idling after show lets onResume's request to the engine and the view model's setup finish
     * before viewModel is read.
     */
    private void openList() throws Exception {
        list = new DownloadTaskFragment();
        list.show(host, false);
        DownloadTestSupport.idle();
        vm = (DownloadViewModel) DownloadTestSupport.get(list, "viewModel");
    }

    /**
     * getDeclaredMethod needs the exact declared parameter type, and anything the handler throws
     * arrives wrapped in an InvocationTargetException.
     */
    private Object call(String name, Class<?> type, Object arg) throws Exception {
        Method m = DownloadTaskFragment.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        return m.invoke(list, arg);
    }

    // Job 2: the download list shows the engine's tasks; pause, cancel and delete act on the engine
    @Test
    public void listStaysLoadingWhileEngineCallsStillWork() throws Exception {
        DownloadTask done = download("/a.mp4", "a", 1);
        // The gate is set before the second download, which therefore keeps running; the test
        // waits until its file holds 25,000 of the 50,000 bytes.
        s.gate = new CountDownLatch(1);
        DownloadTask running = download("/b.mp4", "b", 1);
        DownloadTestSupport.await(() -> new File(running.filePath).length() == 25_000);
        // The list opens with one task done and one mid-transfer.
        openList();

        // onResume asked the engine for its list (pauseAll) and the engine sent it ...
        assertTrue(s.events.stream().anyMatch(e -> e instanceof java.util.List));
        // ... but the ten hidden tags "" (DownloadTaskFragment:87-95, DownloadViewModel:138) are not the engine's
        // keys: no row shows and the page stays on loading
        assertEquals(0, ((RecyclerView) list.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) DownloadTestSupport.get(list, "loadingView")).getVisibility());

        // pause and select-and-delete only act on tasks the list knows (DownloadViewModel:61,100): none reach the engine
        vm.stopDownload(running.id);
        // Selection uses fresh DownloadInfo wrappers around the engine tasks, not rows the list
        // created.
        vm.toggleSelection(new DownloadInfo(done));
        vm.toggleSelection(new DownloadInfo(running));
        vm.deleteSelected();
        DownloadTestSupport.idle();
        // After deleteSelected the selection count is 0 and getTaskInfo().a still reads 1, so the
        // engine state is unchanged by these calls.
        assertEquals(0, vm.getSelectedCount());
        assertEquals(1, DownloadManager.getInstance().getTaskInfo().a);

        // cancel (the delete dialog's call) goes to the engine and removes the file
        vm.cancelDownload(running.id);
        // Cancel removes the partly written file of the running task and the finished file of the
        // done task alike.
        assertFalse(new File(running.filePath).exists());
        vm.cancelDownload(done.id);
        assertFalse(new File(done.filePath).exists());
        assertEquals(0, DownloadManager.getInstance().getTaskInfo().d);
    }

    // Jobs 3 and 4: a finished file's "more" menu opens its folder and shares it; a tap on the row plays it
    @Test
    public void finishedFileOpensSharesAndPlays() throws Exception {
        DownloadTask task = download("/c.mp4", "c", 1);
        openList();
        // no row shows (hidden tags), so the menu and row handlers get the task as a row's tag would give it
        DownloadInfo info = new DownloadInfo(task);
        View more = new View(host);
        more.setTag(info);
        call("onMoreClick", View.class, more);

        // openItem belongs to the menu that onMoreClick prepared; clicking it starts
        // FileManagerActivity on the file's parent folder.
        list.openItem.performClick();
        Intent folder = shadowOf(host).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(task.filePath).getParent(), folder.getStringExtra(FileManagerActivity.EXTRA_PATH));

        // share: the chooser's callback reaches ChooserItemBroadcastReceiver (CHOOSER_ACTION "" on both sides)
        int limit = ProxyManager.getInstance().getFreeLimit();
        list.shareItem.performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Firing the IntentSender taken from the chooser intent acts as a completed share and
        // reaches the receiver that raises the limit.
        callback.sendIntent(host, 0, new Intent(), null, null);
        DownloadTestSupport.idle();
        assertEquals(limit + 2, ProxyManager.getInstance().getFreeLimit());

        // copy path: getSystemService("") (DownloadTaskFragment:522) is null, so setPrimaryClip throws
        ((View) DownloadTestSupport.get(list, "copyItem")).performClick();
        androidx.appcompat.app.AlertDialog copy = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The NullPointerException surfaces when the looper runs the posted copy; if idle()
        // returns normally, fail() ends the test, and its AssertionError is not caught below.
        try {
            DownloadTestSupport.idle();
            fail();
        } catch (NullPointerException expected) {
            assertEquals("copyPathToClipboard", expected.getStackTrace()[0].getMethodName());
        }

        // play: mimeType.contains("") is true for every file and ARG_FILE_PATH is "" on both sides
        call("onTaskClick", DownloadInfo.class, info);
        DownloadTestSupport.idle();
        VideoPlayerFragment player = (VideoPlayerFragment) host.getPageStack().getTop();
        assertEquals("c.mp4", ((com.halilibo.bettervideoplayer.BetterVideoPlayer) player.getView()
                .findViewById(R.id.bvp_player)).getToolbar().getTitle().toString());
    }
}
