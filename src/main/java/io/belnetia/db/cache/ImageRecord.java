/*
 * Mutable holder pairing a title and file path with a Bitmap; id is not set by the constructor, so
 * it stays 0 until assigned.
 */
package io.belnetia.db.cache;

import android.graphics.Bitmap;

public class ImageRecord {

    public int id;

    public String title;

    public String path;

    public Bitmap bitmap;

    public ImageRecord(String title, String path, Bitmap bitmap) {
        this.title = title;
        this.path = path;
        this.bitmap = bitmap;
    }
}
