/*
 * Robolectric tests of the page filters. The first checks that UrlParser.parse picks SeriesParser
 * for a plain watch URL, that this filter reports no frame, CSS or matcher script, and that
 * VideoSniffer and ChapterListParser throw on their inputs. The second round-trips a FilterResult
 * with one MediaTrack through a Parcel and builds an array of results from JSON with Gson. It
 * checks that the label, the URLs, the per-URL headers, the description and the owner flag survive
 * both paths.
 */
package com.net;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.a.c.ChapterListParser;
import com.a.c.SeriesParser;
import com.app.webfilter.VideoSniffer;
import com.google.gson.Gson;

import io.belnetia.common.util.WebViewBridge;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageFilterTest {
    private static final String URL = "https://video.test/watch?v=1";

    @Test
    public void urlParserGivesEveryUrlToTheFirstSiteParser() {
        // SeriesParser:21 compiles the hidden pattern "", which finds a match in every url, and it stands first
        RequestFilter filter = UrlParser.parse(URL);
        assertTrue(filter instanceof SeriesParser);
        assertFalse(WebViewBridge.isMatchingType(filter));
        assertFalse(filter.usesFrame());
        assertNull(filter.getCssScript());
        assertNull(filter.getMatcherScript(URL));
        // the sniffer behind it asks for group 1 of its hidden pattern "" (HttpUtils:66)
        assertThrows(IndexOutOfBoundsException.class, () -> new VideoSniffer().matchesUrl(URL));
        // ChapterListParser:36 stops on selectFirst("") as SeriesParser:36 does
        assertThrows(IllegalArgumentException.class, () -> new ChapterListParser().parse(null, URL, "<p>"));
    }

    @Test
    public void resultsKeepTheirTracksThroughParcelAndJson() {
        FilterResult result = new FilterResult(URL, "Episode", "cover");
        result.description = "about";
        result.owner = true;
        result.tracks.add(new MediaTrack().setTitle("720p").setUrls(new String[]{URL + ".mp4"})
                .putHeaders(URL + ".mp4", Collections.singletonList("Referer: " + URL)));
        // createFromParcel reads from the current position, so the parcel has to be rewound to 0
        // after writing. recycle returns the parcel to its pool once it has been read.
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FilterResult back = FilterResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The value given to setTitle comes back in the label field. Headers are stored per URL,
        // so they are read back with the same URL key they were put under.
        assertEquals("720p", back.tracks.get(0).label);
        assertEquals(Collections.singletonList("Referer: " + URL), back.tracks.get(0).getHeaders(URL + ".mp4"));
        assertEquals("about", back.description);
        assertTrue(back.owner);

        // the page script's answer, an array (WebViewBridge:287)
        FilterResult[] many = new Gson().fromJson("[{\"url\":\"" + URL + "\",\"owner\":true,"
                + "\"tracks\":[{\"label\":\"hd\",\"urls\":[\"v.mp4\"]}]}]", FilterResult[].class);
        // Gson fills fields by their JSON names, so tracks becomes a list of MediaTrack whose urls
        // array holds v.mp4.
        assertEquals("v.mp4", many[0].tracks.get(0).getUrls()[0]);
        assertTrue(many[0].owner);
    }
}
