/*
 * Wraps a cached page record with a selection flag for list use, exposing its id, thumbnail and
 * two text fields through getters; selection state is kept in the wrapper.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

public class EntryWrapper {
    io.belnetia.db.cache.PageRecord entry;
    /**
     * Starts false; only setSelected changes it.
     */
    boolean selected;
    public EntryWrapper(io.belnetia.db.cache.PageRecord entry) {
        this.entry = entry;
    }

    public int getId() {
        return entry.id;
    }

    public Bitmap getIcon() {
        return entry.thumbnail;
    }

    public String getTitle() {
        return entry.path;
    }

    public io.belnetia.db.cache.PageRecord getEntry() {
        return entry;
    }

    public String getUrl() {
        return entry.title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
