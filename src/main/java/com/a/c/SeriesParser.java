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

import org.a.c.g;
import org.a.c.i;
import org.a.e.c;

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
	protected FilterResult parse(String url, g document) throws IOException {
		String coverUrl = document.f(StringDecoder.decode(new byte[]{}, "")).e(StringDecoder.decode(new byte[]{}, "")).a(StringDecoder.decode(new byte[]{}, ""));
		c infoElements = document.f(StringDecoder.decode(new byte[]{}, "")).e(StringDecoder.decode(new byte[]{}, ""));
		String title = infoElements.get(0).f(StringDecoder.decode(new byte[]{}, "")).f(StringDecoder.decode(new byte[]{}, "")).y();
		String description = infoElements.get(2).f(StringDecoder.decode(new byte[]{}, "")).f(StringDecoder.decode(new byte[]{}, "")).y();
		i player = document.f(StringDecoder.decode(new byte[]{}, "")).f(StringDecoder.decode(new byte[]{}, ""));
		String playerUrl = player.f(StringDecoder.decode(new byte[]{}, "")).c(StringDecoder.decode(new byte[]{}, ""));
		String trackTitle = player.e(StringDecoder.decode(new byte[]{}, "")).d().y();
		String frameUrl = HttpUtils.fetchDocument(playerUrl, 2).f(StringDecoder.decode(new byte[]{}, "")).f(StringDecoder.decode(new byte[]{}, "")).c(StringDecoder.decode(new byte[]{}, ""));
		String streamUrl = HttpUtils.fetchDocument(frameUrl, 2).f(StringDecoder.decode(new byte[]{}, "")).f(StringDecoder.decode(new byte[]{}, "")).c(StringDecoder.decode(new byte[]{}, ""));
		List<String> headers = new ArrayList<>();
		headers.add(StringDecoder.decode(new byte[]{}, ""));
		headers.add(frameUrl);
		FilterResult filterResult = new FilterResult(url, title, coverUrl);
		filterResult.description = description;
        MediaTrack track = new MediaTrack().setTitle(trackTitle).setUrls(new String[]{streamUrl}).putHeaders(streamUrl, headers);
        filterResult.tracks.add(track);
        return filterResult;
	}
}
