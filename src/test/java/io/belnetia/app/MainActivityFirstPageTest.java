package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import io.belnetia.common.util.FeatureFlags;
import io.belnetia.common.util.PrefsHelper;
import io.belnetia.mvvm.view.BrowserFragment;
import io.belnetia.pojo.QueueManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFirstPageTest {

    @After
    public void tearDown() {
        QueueManager.getInstance().clear();
    }

    @Test
    public void browserPageIsPushedFirstAndStopsAtTheHiddenSearchEngineKey() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PrefsHelper.PREFS_NAME, 0);
        assertTrue(prefs.getAll().isEmpty());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // MainActivity:47 itself stores the launch count, an int, under the hidden key "" before its page shows
        assertEquals(1, prefs.getAll().get(FeatureFlags.LAUNCH_COUNT_KEY));
        assertTrue(controller.get().k().a() instanceof BrowserFragment);

        // the page's al() reads the search engine under the same hidden key "" as a String (SuggestionSourceSettings:36)
        ClassCastException stop = assertThrows(ClassCastException.class, controller::start);
        String trace = Arrays.toString(stop.getStackTrace());
        assertTrue(trace, trace.contains("SuggestionSourceSettings.getCurrentSource")
                && trace.contains("BrowserFragment.getSearchIconRes") && trace.contains("BrowserFragment.al"));
    }
}
