/*
 * Recognises page URLs with a decoded regex and builds a FilterResult with a single-URL MediaTrack
 * from a matched page. parse reads the cover, title and description from the page, then walks two
 * more fetched documents, each tried twice. The player link leads to a frame page, and the frame
 * page holds the stream URL. The stream URL carries a header list that includes the frame page
 * address.
 */
package com.a.c;

import com.StringDecoder;
import com.net.FilterResult;
import com.net.MediaTrack;
import com.net.SiteParser;
import com.net.util.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeriesParser extends SiteParser {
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
	protected FilterResult parse(String url, Document document) throws IOException {
		String coverUrl = document.selectFirst(StringDecoder.decode(new byte[]{}, "")).select(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, ""));
		Elements infoElements = document.selectFirst(StringDecoder.decode(new byte[]{}, "")).select(StringDecoder.decode(new byte[]{}, ""));
		// The title comes from the first info element and the description from the third, so at
		// least three matches are needed.
		String title = infoElements.get(0).selectFirst(StringDecoder.decode(new byte[]{}, "")).selectFirst(StringDecoder.decode(new byte[]{}, "")).text();
		String description = infoElements.get(2).selectFirst(StringDecoder.decode(new byte[]{}, "")).selectFirst(StringDecoder.decode(new byte[]{}, "")).text();
		Element player = document.selectFirst(StringDecoder.decode(new byte[]{}, "")).selectFirst(StringDecoder.decode(new byte[]{}, ""));
		String playerUrl = player.selectFirst(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, ""));
		// Only the first matching element's text is used.
		String trackTitle = player.select(StringDecoder.decode(new byte[]{}, "")).first().text();
		// playerUrl and frameUrl are fetched as found, without resolveUrl, so both must be
		// absolute.
		String frameUrl = HttpUtils.fetchDocument(playerUrl, 2).selectFirst(StringDecoder.decode(new byte[]{}, "")).selectFirst(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, ""));
		String streamUrl = HttpUtils.fetchDocument(frameUrl, 2).selectFirst(StringDecoder.decode(new byte[]{}, "")).selectFirst(StringDecoder.decode(new byte[]{}, "")).attr(StringDecoder.decode(new byte[]{}, ""));
		List<String> headers = new ArrayList<>();
		// The list holds two entries in order: a decoded value, then frameUrl.
		headers.add(StringDecoder.decode(new byte[]{}, ""));
		headers.add(frameUrl);
		FilterResult filterResult = new FilterResult(url, title, coverUrl);
		filterResult.description = description;
        // setTitle, setUrls and putHeaders each return the track, so this chain builds it in one
        // expression.
        MediaTrack track = new MediaTrack().setTitle(trackTitle).setUrls(new String[]{streamUrl}).putHeaders(streamUrl, headers);
        filterResult.tracks.add(track);
        return filterResult;
	}
}
