/*
 * Checks that FCMService.onMessageReceived, given a data message with a title and a URL, posts no
 * notification. Instead it hands one NumberFormatException, raised in
 * NotificationHelper.parseMessage, to the error reporter. The reporter's handler is replaced by an
 * AnalyticsSink that records every exception. The message is delivered on its own thread, and the
 * test waits up to ten seconds for that thread.
 */
package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.core.ErrorReporter;
import com.google.firebase.messaging.RemoteMessage;
import com.tracking.AnalyticsSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void aPushedMessageIsDroppedBecauseItsIdKeyIsHidden() throws Exception {
        // Filled from the delivery thread. Once that thread has ended, join makes its writes
        // visible to the assertions.
        List<Throwable> reported = new ArrayList<>();
        ErrorReporter.setHandler(new AnalyticsSink() {
            public void recordExceptionWithMessage(Throwable t, String message) {
                reported.add(t);
            }

            public void recordException(Throwable t) {
                reported.add(t);
            }

            // Events are not under test, so they are dropped.
            public void trackEvent(String eventName, String... eventParam) {
            }
        });
        Map<String, String> data = new HashMap<>();
        data.put("title", "Weekend picks");
        data.put("url", "http://127.0.0.1/picks");
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // One-slot array so the lambda can record a throw. It stays null when onMessageReceived
        // returns normally.
        Throwable[] thrown = new Throwable[1];
        // The message is delivered off the test thread, as Firebase does for onMessageReceived.
        Thread firebase = new Thread(() -> {
            try {
                service.onMessageReceived(new RemoteMessage(data, 3600));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        firebase.start();
        // If the call runs past ten seconds, join returns anyway and the assertions below see
        // partial results.
        firebase.join(10000);

        // A null slot shows the failure was caught and reported inside the service, not thrown to
        // its caller.
        assertNull(thrown[0]);
        // NotificationHelper:223 Integer.parseInt(data.get("")): the id key is hidden, parseMessage gives null
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof NumberFormatException);
        assertTrue(MainApplicationTest.trace(reported.get(0)).contains("NotificationHelper.parseMessage(NotificationHelper.java:223)"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification was posted, so the failed parse dropped the message.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
