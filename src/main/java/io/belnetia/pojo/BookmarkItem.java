/*
 * Wraps an ImageRecord for a bookmark list row and adds a selection flag that lives only in this
 * object, while toRecord hands back the same record. getTitle reads the record's path field and
 * getUrl reads its title field.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

import io.belnetia.db.cache.ImageRecord;

public class BookmarkItem {
    ImageRecord record;
    boolean selected;

    public BookmarkItem(ImageRecord record) {
        this.record = record;
    }

    public int getId() {
        return record.id;
    }

    public Bitmap getFavicon() {
        return record.bitmap;
    }

    public String getTitle() {
        return record.path;
    }

    public String getUrl() {
        return record.title;
    }

    public ImageRecord toRecord() {
        return record;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
