/*
 * Resolves a page URL into a result with title, thumbnail, duration and playable tracks by
 * querying a JSON service. matchesUrl requires a decoded prefix and a successful pattern
 * extraction. sniff repeats the extraction, appends the extracted value to PREFIX_URL and fetches
 * that address through the shared HTTP client. It then turns the response's grouped video entries
 * into media tracks sorted by sort key. Any failure is printed, reported with the page URL and
 * turned into a null result, as is an empty track list.
 */
package com.app.webfilter;

import android.webkit.WebView;

import cn.uc.library.easydownload.net.HttpClientProvider;

import com.core.ErrorReporter;
import com.net.FilterResult;
import com.net.MediaTrack;
import com.net.RequestFilter;
import com.net.util.HttpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

public class VideoSniffer implements RequestFilter {
    public static final String PREFIX_URL = com.StringDecoder.decode(new byte[]{},"");
    /**
     * Compiled on the first extractUrl call and reused for later calls.
     */
    private Pattern urlPattern;

    /**
     * Returns capture group 1 of the pattern within the URL, or null when no match is found.
     */
    private String extractUrl(String url) {
        if (urlPattern == null) {
            urlPattern = Pattern.compile(com.StringDecoder.decode(new byte[]{},""));
        }
        String group = HttpUtils.findGroup(urlPattern, url, 1);
        if (group != null) {
            return group;
        }
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getHeader(String url) {
        return null;
    }

    @Override
    public boolean matchesUrl(String url) {
        // A null URL throws NullPointerException, since startsWith runs before any check.
        return url.startsWith(com.StringDecoder.decode(new byte[]{},"")) && extractUrl(url) != null;
    }

    @Override
    public FilterResult sniff(WebView view, String url, String userInput) {
        try {
            String targetUrl = extractUrl(url);
            // Covers callers that skip matchesUrl; the exception is caught below, so sniff returns
            // null.
            if (targetUrl == null) {
                throw new IllegalArgumentException(com.StringDecoder.decode(new byte[]{},"") + url + com.StringDecoder.decode(new byte[]{},""));
            }
            String api = PREFIX_URL + targetUrl;
            // execute runs the request synchronously, blocking the caller until the response
            // arrives.
            Response responseBody = HttpClientProvider.getClient().newCall(
                    new Request.Builder().url(api).build()
            ).execute();
            if (responseBody.isSuccessful()) {
                String bodyString = responseBody.body().string();
                // Gson's get returns null for a missing key, and the following getAsString then
                // throws, so every field read here is required.
                JsonObject json = new JsonParser().parse(bodyString).getAsJsonObject();
                String title = json.get(com.StringDecoder.decode(new byte[]{},"")).getAsString();
                String image = json.get(com.StringDecoder.decode(new byte[]{},"")).getAsString();
                String duration_raw = json.get(com.StringDecoder.decode(new byte[]{},"")).getAsString();
                FilterResult result = new FilterResult(url, title, image);
                result.duration = HttpUtils.formatDuration(HttpUtils.parseLeadingLong(duration_raw));
                // Each key here names a group whose value must be an array of objects; that key
                // plus a decoded suffix becomes the track name.
                JsonObject videos = json.get(com.StringDecoder.decode(new byte[]{},"")).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entries = videos.entrySet();
                for (Map.Entry<String, JsonElement> entrie : entries) {
                    JsonArray array = entrie.getValue().getAsJsonArray();
                    int size = array.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject map = array.get(i).getAsJsonObject();
                        String href = map.get(com.StringDecoder.decode(new byte[]{},"")).getAsString();
                        if (href.startsWith(com.StringDecoder.decode(new byte[]{},""))) {
                            MediaTrack track = new MediaTrack();
                            track.setName(entrie.getKey() + com.StringDecoder.decode(new byte[]{},""));
                            track.setUrl(href);
                            String hostname = map.get(com.StringDecoder.decode(new byte[]{},"")).getAsString();
                            track.setHosts(new String[]{hostname});
                            // Takes the second segment of the split; an href without the separator
                            // throws ArrayIndexOutOfBoundsException, which aborts the whole sniff.
                            String def = href.split(com.StringDecoder.decode(new byte[]{},""))[1];
                            track.setDefinition(def);
                            result.tracks.add(track);
                        }
                    }
                }
                // With no tracks the method falls through to return null, the same as a failure.
                if (result.tracks.size() > 0) {
                    // Descending order of the tracks' sort keys
                    Collections.sort(result.tracks, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareTracks((MediaTrack) o1, (MediaTrack) o2);
                        }

                        public int compareTracks(MediaTrack left, MediaTrack right) {
                            return right.getSortKey().compareTo(left.getSortKey());
                        }
                    });
                    return result;
                }
            } else {
                // Closed only on this branch; the successful branch consumes the body through
                // string().
                responseBody.close();
                throw new IOException(com.StringDecoder.decode(new byte[]{},"") + responseBody.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The original page URL is reported, not the API address built from it.
            ErrorReporter.getInstance().report(e, url);
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getLabel() {
        return com.StringDecoder.decode(new byte[]{},"");
    }

}
