/*
 * Carries what a RequestFilter extracted from one page, its metadata and MediaTrack list, across
 * Android component boundaries as a Parcelable.
 */
package com.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a filter found on a page: the page and its media tracks.
 */
public class FilterResult implements Parcelable {
    public String url;
    public String title;
    public String thumbnail;
    public String description;
    public String duration;
    public boolean owner;
    public boolean multiple;
    /**
     * Created empty so the Parcel constructor can fill it in place with readTypedList, and so the
     * (url, title, thumbnail) constructor starts with no tracks.
     */
    public List<MediaTrack> tracks = new ArrayList<>();

    public FilterResult(String url, String title, String thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both, or every later field is read from the wrong bytes.
     */
    protected FilterResult(Parcel in) {
        url = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        description = in.readString();
        duration = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        owner = in.readByte() != 0;
        multiple = in.readByte() != 0;
        in.readTypedList(tracks, MediaTrack.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(description);
        dest.writeString(duration);
        dest.writeByte((byte) (owner ? 1 : 0));
        dest.writeByte((byte) (multiple ? 1 : 0));
        dest.writeTypedList(tracks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterResult> CREATOR = new Creator<FilterResult>() {
        @Override
        public FilterResult createFromParcel(Parcel in) {
            return new FilterResult(in);
        }

        @Override
        public FilterResult[] newArray(int size) {
            return new FilterResult[size];
        }
    };
}
