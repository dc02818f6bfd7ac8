/*
 * Describes one playable stream found on a page and is built by chained setters that each return
 * this. DownloadRegistry reads the first url, the header lines stored for that url and getSuffix
 * to name the file. The Parcel constructor and writeToParcel must keep the same field order, with
 * headers sent as a count followed by url and header-list pairs.
 */
package com.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One media track of a page: its label, its source urls and the request header lines each url needs.
 */
public class MediaTrack implements Parcelable {
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    public String label;
    public String[] urls;
    public String[] hosts;
    public String definition;
    /**
     * May hold a MIME type such as video/mp4 or a bare extension; DownloadRegistry.extension tells
     * them apart by the slash.
     */
    public String mimeType;
    public String size;
    /**
     * Keyed by the exact url string; getHeaders returns null for a url that was never given header
     * lines.
     */
    public Map<String, List<String>> headers = new HashMap<>();

    public MediaTrack() {
    }

    protected MediaTrack(Parcel in) {
        label = in.readString();
        urls = in.createStringArray();
        hosts = in.createStringArray();
        definition = in.readString();
        mimeType = in.readString();
        size = in.readString();
        // The count read first tells how many key and list pairs follow; it must be the
        // headers.size() that writeToParcel wrote.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            headers.put(in.readString(), in.createStringArrayList());
        }
    }

    public MediaTrack setTitle(String title) {
        this.label = title;
        return this;
    }

    public MediaTrack setName(String name) {
        return setTitle(name);
    }

    public String getLabel() {
        return label;
    }

    public MediaTrack setUrls(String[] urls) {
        this.urls = urls;
        return this;
    }

    public MediaTrack setUrl(String url) {
        // Replaces any earlier urls with a one-element array.
        return setUrls(new String[]{url});
    }

    public String[] getUrls() {
        return urls;
    }

    public MediaTrack setHosts(String[] hosts) {
        this.hosts = hosts;
        return this;
    }

    public MediaTrack setDefinition(String definition) {
        this.definition = definition;
        return this;
    }

    public String getDetail() {
        return definition;
    }

    public MediaTrack setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public String getSuffix() {
        return mimeType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public MediaTrack putHeaders(String url, List<String> headerLines) {
        headers.put(url, headerLines);
        return this;
    }

    public List<String> getHeaders(String url) {
        return headers.get(url);
    }

    // The number in the definition, so that higher definitions sort first
    public Comparable getSortKey() {
        // Takes the first run of digits: "1080p" gives 1080 and "720p60" gives 720. A null or
        // digit-free definition such as "HD" gives 0, so such tracks fall to the end. A digit run
        // too long for a long throws NumberFormatException. The value is a Long boxed as
        // Comparable.
        Matcher matcher = DIGITS.matcher(definition == null ? "" : definition);
        return matcher.find() ? Long.parseLong(matcher.group()) : 0L;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeStringArray(urls);
        dest.writeStringArray(hosts);
        dest.writeString(definition);
        dest.writeString(mimeType);
        dest.writeString(size);
        // Writes the entry count before the pairs so the reader knows when to stop.
        dest.writeInt(headers.size());
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeStringList(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaTrack> CREATOR = new Creator<MediaTrack>() {
        @Override
        public MediaTrack createFromParcel(Parcel in) {
            return new MediaTrack(in);
        }

        @Override
        public MediaTrack[] newArray(int size) {
            return new MediaTrack[size];
        }
    };
}
