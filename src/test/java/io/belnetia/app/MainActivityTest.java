/*
 * Robolectric tests of how MainActivity starts. Every test goes through start, which expects
 * controller.start to fail with a ClassCastException from
 * SuggestionSourceSettings.getCurrentSource and returns the partly started activity; the tests
 * then check what that start had already done. They cover the acceleration use counter and the
 * dialog for a used-up quota, that deep links and shared text change neither the intent data nor
 * the tabs, and that the update menu item opens the store page. Before each test the default
 * EventBus is cleared, and after each test the proxy is stopped, so no state carries over.
 */
package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import io.belnetia.R;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.pojo.QueueManager;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can send a new intent to the same activity after start returns.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void freshEventBus() throws Exception {
        // fragments of earlier tests stay registered on the static default bus
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the private static field set to null, the next EventBus.getDefault call builds a
        // new bus.
        bus.set(null, null);
    }

    @After
    public void stopProxy() {
        // ProxyManager is a singleton that the start switches on, so it is stopped here to keep
        // its running state out of the next test.
        ProxyManager.getInstance().stop();
    }

    private MainActivity start(Intent intent) {
        // create runs outside the try, so a failure in create fails the test instead of counting
        // as the expected stop.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        try {
            controller.start();
        } catch (ClassCastException e) {
            // one prefs entry "" (hidden keys): launch count int (MainActivity:46) read as the search source String
            assertTrue(MainApplicationTest.trace(e).contains(
                    "SuggestionSourceSettings.getCurrentSource(SuggestionSourceSettings.java:36)"));
            // Returns the activity as it stood when start stopped; the rest of onStart has not
            // run.
            return controller.get();
        }
        // Reached only when start finishes without the expected exception.
        throw new AssertionError("the start passed the hidden prefs key");
    }

    private Intent nextStarted(MainActivity activity, String action) {
        // Takes started intents in order and returns the first one with the given action. Intents
        // skipped on the way are consumed and cannot be read again.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null;
                i = shadowOf(activity).getNextStartedActivity()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        // null when no started intent has that action.
        return null;
    }

    @Test
    public void accelerationCountsUsesAndAUsedUpQuotaGetsNoAd() {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the telephony shadow an operator name for the start to read.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Example Mobile");
        start(new Intent(app, MainActivity.class));
        ProxyManager proxy = ProxyManager.getInstance();
        // hidden carrier names "": contains("") matches any operator, so the start turns acceleration on
        assertTrue(proxy.isRunning());
        // One start records one use.
        assertEquals(1, proxy.getUsedCount());
        // The latest dialog after start, kept so the quota dialog can be shown to be a different
        // one.
        Dialog tips = ShadowDialog.getLatestDialog();

        proxy.stop();
        // With the used count equal to the free limit, the next start is refused and start returns
        // false.
        proxy.setUsedCount(proxy.getFreeLimit());
        assertFalse(proxy.start());
        // Runs posted main-looper work so any dialog the refused start queued is showing before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quota = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(tips, quota);
        assertTrue(quota.isShowing());
        // Clicks the positive button, and the idle below lets its handler finish before the
        // checks.
        quota.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RewardedAdManager:160 remote-config key hidden: the ad is never loaded, showAd() gives -1, no bonus
        assertFalse(RewardedAdManager.getInstance().isLoaded());
        // Still the same dialog, so no new dialog opened after the click, and the quota remains
        // used up.
        assertSame(quota, ShadowDialog.getLatestDialog());
        assertTrue(proxy.isQuotaUsedUp());
    }

    @Test
    public void deepLinksAndSharedTextAreIgnored() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent carries both a VIEW URI and EXTRA_TEXT, so one intent exercises the deep-link
        // path and the share path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1/watch?v=1"))
                .putExtra(Intent.EXTRA_TEXT, "https://127.0.0.1/shared");
        // A copy is passed, so link stays unchanged and can be copied again for newIntent.
        MainActivity activity = start(new Intent(link));
        // the start stops before onStart's handleShareBundle/handleDeepLink: the link is not consumed
        assertNotNull(activity.getIntent().getData());

        // Tab count before the new intent; an opened link would raise it.
        int tabs = QueueManager.getInstance().getTabs().size();
        Intent again = new Intent(link);
        // Delivers the copy to the running activity, as when the app is opened again with a new
        // intent.
        controller.newIntent(again);
        // MainActivity:135-137,166-167 scheme/host "" match no link; :179/:192 extra key "" is in no share
        assertNull(again.getData());
        assertEquals(tabs, QueueManager.getInstance().getTabs().size());
        // No VIEW intent was started for either the link or the shared text.
        assertNull(nextStarted(activity, Intent.ACTION_VIEW));
    }

    @Test
    public void updateEntryOpensTheStorePage() {
        // The partly started activity already has its toolbar menu, so the update item can be
        // triggered.
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Toolbar toolbar = activity.findViewById(R.id.tb_toolbar);
        // Runs the item's action with flags 0, as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.mi_update, 0);
        Intent store = nextStarted(activity, Intent.ACTION_VIEW);
        // nextStarted returns null if no VIEW intent was started, so a missing store launch fails
        // here with NullPointerException.
        assertEquals(Uri.parse("market://details?id=io.belnetia"), store.getData());
    }
}
