/*
 * Runs DownloadRegistry downloads against a local server from DownloadTestSupport, which is
 * created fresh for each test and closed after it. Each test waits until DownloadManager's
 * getTaskInfo().c reaches the expected count, then checks the files in the download directory. The
 * first test covers a repeated title getting a numbered name, headers being sent only for the
 * track that carries them, and the task no longer being registered. The second covers a name taken
 * from the URL, with the extension taken from the MIME type.
 */
package io.belnetia.analytics;

import static org.junit.Assert.*;

import cn.uc.android.library.easydownload.model.DownloadTask;

import com.net.FilterResult;
import com.net.MediaTrack;

import io.belnetia.common.util.CacheDirUtils;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.DownloadTestSupport;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRegistryTest {
    private DownloadTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new DownloadTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * One-track result on a fixed page URL with no thumbnail, so index 0 always refers to the
     * given track.
     */
    private FilterResult video(String title, MediaTrack track) {
        FilterResult result = new FilterResult("http://page.test/", title, null);
        result.tracks.add(track);
        return result;
    }

    @Test
    public void sameTitleGetsANewFileNameAndTrackHeadersAreSent() throws Exception {
        // 2000 bytes served with status 200. Both downloads below fetch this one URL, so
        // s.requests holds them in call order.
        String url = s.serve("/same.mp4", 200, DownloadTestSupport.bytes(2000));
        FilterResult first = video("Clip: one?", new MediaTrack().setUrl(url)
                .putHeaders(url, Collections.singletonList("Referer: http://page.test/")));
        // Checked before the download, so the true result after the wait can only come from this
        // task.
        assertFalse(DownloadRegistry.getInstance().isDownloaded(first, 0));
        DownloadRegistry.getInstance().download(first, 0);
        DownloadTestSupport.await(() -> DownloadManager.getInstance().getTaskInfo().c == 1);
        assertTrue(DownloadRegistry.getInstance().isDownloaded(first, 0));
        // A second result with the same title but no headers. It must produce a new file and leave
        // the first one in place.
        DownloadRegistry.getInstance().download(video("Clip: one?", new MediaTrack().setUrl(url)), 0);
        DownloadTestSupport.await(() -> DownloadManager.getInstance().getTaskInfo().c == 2);

        File dir = CacheDirUtils.getDownloadDir();
        // "Clip: one?" shows the naming: the run ": " becomes one underscore and "?" another,
        // giving Clip_one_.mp4. The clash below then adds (1) before the extension.
        assertTrue(new File(dir, "Clip_one_.mp4").isFile());
        assertTrue(new File(dir, "Clip_one_(1).mp4").isFile());
        // Only the first request carries Referer, taken from the headers the track registered for
        // this URL.
        assertEquals("http://page.test/", s.requests.get(0).getFirst("Referer"));
        assertNull(s.requests.get(1).getFirst("Referer"));
        // handed to the engine: the list shows the engine's own status
        assertFalse(DownloadRegistry.getInstance().isRegistered(((DownloadTask) s.events.get(0)).id));
    }

    @Test
    public void noTitleAndNoExtensionTakeTheUrlAndTheMimeType() throws Exception {
        String url = s.serve("/stream", 200, DownloadTestSupport.bytes(10));
        // An empty title and a path ending in /stream without an extension, so both the name and
        // the extension must come from elsewhere.
        DownloadRegistry.getInstance().download(video("", new MediaTrack().setUrl(url).setMimeType("video/mp4")), 0);
        DownloadTestSupport.await(() -> DownloadManager.getInstance().getTaskInfo().c == 1);
        assertTrue(new File(CacheDirUtils.getDownloadDir(), url.replaceAll("[:/]+", "_") + ".mp4").isFile());
    }
}
