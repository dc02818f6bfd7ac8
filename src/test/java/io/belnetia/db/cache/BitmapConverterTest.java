package io.belnetia.db.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapConverterTest {

    // The bookmark and history entities keep their icons as the bytes of this converter
    @Test
    public void iconRoundTrip() {
        BitmapConverter converter = new BitmapConverter();
        Bitmap icon = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        icon.setPixel(1, 1, Color.RED);
        Bitmap back = converter.toBitmap(converter.toBytes(icon));
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        assertEquals(Color.RED, back.getPixel(1, 1));
        // a page without an icon
        assertNull(converter.toBytes(null));
        assertNull(converter.toBitmap(null));
    }
}
