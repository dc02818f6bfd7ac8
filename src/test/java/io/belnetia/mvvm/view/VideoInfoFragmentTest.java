/*
 * Serves a 100,000-byte body from the support server and shows VideoInfoFragment with a
 * FilterResult whose single track points at it. The test then taps that track's download button
 * and checks the file on disk, the registry entry, and the first and last events the engine sent.
 * DownloadTestSupport is opened and closed around each test.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.*;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.library.easydownload.event.FailEvent;
import cn.uc.android.library.easydownload.model.DownloadTask;

import com.net.FilterResult;
import com.net.MediaTrack;

import io.belnetia.R;
import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.common.util.CacheDirUtils;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.DownloadTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoFragmentTest {
    private DownloadTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new DownloadTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    // Job 1: a track chosen on the video info sheet becomes an engine task and its file arrives on disk
    @Test
    public void trackChosenOnTheSheetIsDownloadedToDisk() throws Exception {
        byte[] bytes = DownloadTestSupport.bytes(100_000);
        FilterResult result = new FilterResult("http://page.test/watch", "My clip", null);
        // One track pointing at the served body, so the sheet's list has exactly one row.
        result.tracks.add(new MediaTrack().setUrl(s.serve("/v.mp4", 200, bytes)));
        Bundle args = new Bundle();
        args.putParcelable(VideoInfoFragment.ARG_VIDEO_INFO, result);
        VideoInfoFragment sheet = new VideoInfoFragment();
        sheet.setArguments(args);
        // The sheet is shown on a fresh, fully set-up host activity; idling afterwards lets it
        // bind its arguments.
        sheet.show(Robolectric.buildActivity(EasyFragmentActivity.class).setup().get(), false);
        DownloadTestSupport.idle();

        // the sheet binds thumbnail, title, duration and tracks under one hidden key "" (VideoInfoFragment:50-51,62):
        // each binding gets every value, and the list shows its one track
        RecyclerView list = sheet.getView().findViewById(R.id.rv_list);
        // measure(0, 0) is an UNSPECIFIED spec in both directions; the layout pass that follows
        // creates the child that getChildAt(0) returns.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());

        // a tap on the track's download button
        list.getChildAt(0).findViewById(R.id.iv_download).performClick();
        // Waits until getTaskInfo().c reads 1.
        DownloadTestSupport.await(() -> DownloadManager.getInstance().getTaskInfo().c == 1);

        // The file is expected in the download directory under a name built from the title: "My
        // clip" becomes "My_clip.mp4".
        File file = new File(CacheDirUtils.getDownloadDir(), "My_clip.mp4");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertTrue(DownloadRegistry.getInstance().isDownloaded(result, 0));
        // The first collected event is the task as it was added; its path and source URL come from
        // the result's page URL and the file above.
        DownloadTask added = (DownloadTask) s.events.get(0);
        assertEquals(file.getPath(), added.filePath);
        assertEquals("http://page.test/watch", added.sourceUrl);
        // The last event is a FailEvent with no error and all 100,000 bytes counted, which is how
        // the transfer ends here.
        FailEvent done = (FailEvent) s.events.get(s.events.size() - 1);
        assertNull(done.error);
        assertEquals(bytes.length, done.downloadedBytes);
    }
}
