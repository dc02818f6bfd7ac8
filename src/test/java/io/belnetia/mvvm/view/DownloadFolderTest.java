package io.belnetia.mvvm.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.file.manager.activities.FileManagerActivity;
import com.net.FilterResult;
import com.net.MediaTrack;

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
public class DownloadFolderTest {
    private DownloadTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new DownloadTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    // Job 5: choose the download folder in the file manager, then download into it
    @Test
    public void chosenFolderIsNotSavedButDownloadsGoWhereSet() throws Exception {
        File before = CacheDirUtils.getDownloadDir();
        File chosen = new File(s.app.getFilesDir(), "Movies");
        // what BrowserFragment:635 starts (request 101, pick folder)
        Intent pick = new Intent(s.app, FileManagerActivity.class)
                .putExtra(FileManagerActivity.EXTRA_PATH, chosen.getPath())
                .putExtra(FileManagerActivity.EXTRA_PICK_FOLDER, true);
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        Intent result = shadowOf(manager).getResultIntent();

        new BrowserFragment().onActivityResult(101, Activity.RESULT_OK, result);
        // BrowserFragment:786 reads the hidden extra "" but the file manager answers under "path": nothing is saved
        assertEquals(before, CacheDirUtils.getDownloadDir());

        CacheDirUtils.setDownloadDir(result.getStringExtra(FileManagerActivity.EXTRA_PATH));
        FilterResult video = new FilterResult("http://page.test/", "into", null);
        video.tracks.add(new MediaTrack().setUrl(s.serve("/into.mp4", 200, DownloadTestSupport.bytes(3000))));
        DownloadRegistry.getInstance().download(video, 0);
        DownloadTestSupport.await(() -> DownloadManager.getInstance().getTaskInfo().c == 1);
        assertArrayEquals(DownloadTestSupport.bytes(3000), Files.readAllBytes(new File(chosen, "into.mp4").toPath()));
    }
}
