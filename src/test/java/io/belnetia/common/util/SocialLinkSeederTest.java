package io.belnetia.common.util;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import io.belnetia.db.DbStops;
import io.belnetia.db.cache.ImageRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialLinkSeederTest {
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

    // Job (start): seeding the default speed-dial links. Hidden names: every LINK_NAMES entry is "",
    // the seeded list always "contains" it (SocialLinkSeeder:46), so nothing reaches the database
    @Test
    public void defaultLinksStopBeforeTheDatabase() throws Exception {
        SocialLinkSeeder.seedDefaultLinks(app);
        db.drain();
        assertFalse(db.anyThrough("io.belnetia.common.util.SocialLinkSeeder$1.run"));
    }

    // A page closed before its io task ran (no context), or no record: history is left alone (on the main thread Room would throw)
    @Test
    public void nothingRecordedWithoutContextOrRecord() {
        SocialLinkSeeder.insertLink(null, new ImageRecord("https://a.test/", "A", null));
        SocialLinkSeeder.cacheUrlEntry(null, new ImageRecord("https://a.test/", "A", null));
        SocialLinkSeeder.cacheUrlEntry(app, null);
    }
}
