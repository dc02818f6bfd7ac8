package io.belnetia.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.net.FilterResult;
import com.net.MediaTrack;

import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.app.MainProcessService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FusionDownloadServiceTest {
    private DownloadTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new DownloadTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    // Job 6: the engine's summary drives the progress notification, whose tap reaches MainProcessService
    @Test
    public void summaryShowsNoNotificationAndTheTapOpensNothing() throws Exception {
        NotificationManager nm = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);
        FilterResult result = new FilterResult("http://page.test/", "n", null);
        result.tracks.add(new MediaTrack().setUrl(s.serve("/n.mp4", 200, DownloadTestSupport.bytes(1000))));
        DownloadRegistry.getInstance().download(result, 0);
        DownloadTestSupport.await(() -> DownloadManager.getInstance().getTaskInfo().c == 1);
        // the engine posted its summaries, but FusionDownloadService:49 listens under the hidden key ""
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // and when called, getSystemService("") (FusionDownloadService:74) is null, so it returns early
        s.engine.showNotification(1, 0, 100);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // the tap's intent (FusionDownloadService:88-89 puts extra "" = ""): path and action are empty
        Intent tap = new Intent(s.app, MainProcessService.class)
                .putExtra(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));
        Robolectric.buildService(MainProcessService.class, tap).create().startCommand(0, 1);
        assertNull(shadowOf(s.app).getNextStartedActivity());
    }
}
