package io.belnetia.db.cache;

import android.graphics.Bitmap;

/**
 * Mutable holder pairing a title and path with a thumbnail Bitmap; id stays 0 until set.
 */
public class PageRecord {

    public int id;

    public String title;
    public String path;

    public Bitmap thumbnail;

    public PageRecord(String title, String path, Bitmap thumbnail) {
        this.title = title;
        this.path = path;
        this.thumbnail = thumbnail;
    }
}
