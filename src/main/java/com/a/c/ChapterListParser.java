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

import org.a.c.g;
import org.a.c.i;
import org.a.e.c;

public class ChapterListParser extends SiteParser {
    @Override
    public boolean matchesPattern(String url) {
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
    protected FilterResult parse(String url, g document) throws IOException {
        c infoElements = document.f(StringDecoder.decode(new byte[]{}, "")).e(StringDecoder.decode(new byte[]{}, ""));
        String title = infoElements.get(0).e(StringDecoder.decode(new byte[]{}, "")).b();
        String description = infoElements.get(1).f(StringDecoder.decode(new byte[]{}, "")).f(StringDecoder.decode(new byte[]{}, "")).y();
        String trackTitle = document.f(StringDecoder.decode(new byte[]{}, "")).f(StringDecoder.decode(new byte[]{}, "")).e(StringDecoder.decode(new byte[]{}, "")).b();
        String coverUrl = document.f(StringDecoder.decode(new byte[]{}, "")).e(StringDecoder.decode(new byte[]{}, "")).a(StringDecoder.decode(new byte[]{}, ""));
        String chapterUrl = HttpUtils.fetchDocument(HttpUtils.resolveUrl(url, document.f(StringDecoder.decode(new byte[]{}, "")).e(StringDecoder.decode(new byte[]{}, "")).a(StringDecoder.decode(new byte[]{}, ""))), 2).e(StringDecoder.decode(new byte[]{}, "")).a(StringDecoder.decode(new byte[]{}, ""));
        String readerUrl = HttpUtils.resolveUrl(chapterUrl, HttpUtils.fetchDocument(chapterUrl, 2).f(StringDecoder.decode(new byte[]{}, "")).c(StringDecoder.decode(new byte[]{}, "")));
        Iterator<i> it = HttpUtils.fetchDocument(readerUrl, 2).e(StringDecoder.decode(new byte[]{}, "")).iterator();
        ArrayList arrayList = new ArrayList();
        while (it.hasNext()) {
            arrayList.add(HttpUtils.resolveUrl(readerUrl, it.next().c(StringDecoder.decode(new byte[]{}, ""))));
        }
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
            arrayList2.add(StringDecoder.decode(new byte[]{}, "") + readerUrl);
            track.putHeaders((String) it2.next(), arrayList2);
        }
        filterResult.tracks.add(track);
        return filterResult;
    }
}
