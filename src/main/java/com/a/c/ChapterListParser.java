/*
 * Recognises page URLs with a decoded regex and turns a matched page into a FilterResult with one
 * MediaTrack. parse reads the title, description, track title and cover from the given document.
 * It then follows links across three more fetched pages, each tried twice, and collects every
 * matching link on the last page as the track's URLs. If that last page yields no links, it
 * returns null instead of a result.
 */
package com.a.c;

import com.StringDecoder;
import com.net.FilterResult;
import com.net.MediaTrack;
import com.net.SiteParser;
import com.net.util.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterListParser extends SiteParser {
    @Override
    public boolean matchesPattern(String url) {
        // find() accepts a match anywhere in the URL, not only the whole string, and the pattern
        // is compiled again on every call.
        return Pattern.compile(StringDecoder.decode(new byte[]{}, "")).matcher(url).find();
    }

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getDomain() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    protected FilterResult parse(String url, Document document) throws IOException {
        // The first info element supplies the title and the second the description, so fewer than
        // two matches ends in IndexOutOfBoundsException.
        Elements infoElements = document.selectFirst(StringDecoder.decode(new byte[]{}, "")).select(StringDecoder.decode(new byte[]{}, ""));
        String title = infoElements.get(0).select(StringDecoder.decode(new byte[]{}, "")).text();
        String description = infoElements.get(1).selectFirst(StringDecoder.decode(new byte[]{}, "")).selectFirst(StringDecoder.decode(new byte[]{}, "")).text();
        String trackTitle = document.selectFirst(StringDecoder.decode(new byte[]{}, "")).selectFirst(StringDecoder.decode(new byte[]{}, "")).select(StringDecoder.decode(new byte[]{}, "")).text();
        String coverUrl = document.selectFirst(StringDecoder.decode(new byte[]{}, "")).select(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, ""));
        // The found attribute becomes chapterUrl without resolveUrl, so it must already be
        // absolute for the next fetch.
        String chapterUrl = HttpUtils.fetchDocument(HttpUtils.resolveUrl(url, document.selectFirst(StringDecoder.decode(new byte[]{}, "")).select(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, ""))), 2).select(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, ""));
        // The relative link is resolved against chapterUrl, keeping only that URL's scheme and
        // host.
        String readerUrl = HttpUtils.resolveUrl(chapterUrl, HttpUtils.fetchDocument(chapterUrl, 2).selectFirst(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, "")));
        Iterator<Element> it = HttpUtils.fetchDocument(readerUrl, 2).select(StringDecoder.decode(new byte[]{}, "")).iterator();
        ArrayList arrayList = new ArrayList();
        while (it.hasNext()) {
            arrayList.add(HttpUtils.resolveUrl(readerUrl, it.next().attr(StringDecoder.decode(new byte[]{}, ""))));
        }
        // With no links on the reader page no track can be built, so no FilterResult is created.
        if (arrayList.isEmpty()) {
            return null;
        }
        FilterResult filterResult = new FilterResult(url, title, coverUrl);
        filterResult.description = description;
        MediaTrack track = new MediaTrack();
        // The title is stored with one enclosing character on each side
        track.setTitle(trackTitle.substring(1, trackTitle.length() - 1));
        track.setUrls((String[]) arrayList.toArray(new String[arrayList.size()]));
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            ArrayList arrayList2 = new ArrayList();
            // Each URL gets its own one-entry list: a decoded prefix joined to readerUrl.
            arrayList2.add(StringDecoder.decode(new byte[]{}, "") + readerUrl);
            track.putHeaders((String) it2.next(), arrayList2);
        }
        filterResult.tracks.add(track);
        return filterResult;
    }
}
