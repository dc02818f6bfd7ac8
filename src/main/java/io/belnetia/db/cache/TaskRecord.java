package io.belnetia.db.cache;

import android.graphics.Bitmap;

/**
 * Mutable record of one task: URL, file path, status, priority, an icon and a creation time; the
 * shorter constructors fill in defaults.
 */
public class TaskRecord {
    public long id;

    public String url;
    public String filePath;
    public int status;
    public int priority;

    public Bitmap icon;

    public long createdAt;

    public TaskRecord(String url,
                      String filePath,
                      Bitmap icon) {
        // Defaults status to 1 and priority to 0.
        this(url, filePath, icon, 1, 0);
    }

    public TaskRecord(String url,
                      String filePath,
                      Bitmap icon,
                      int priority) {
        // Keeps status at 1 and uses the given priority.
        this(url, filePath, icon, 1, priority);
    }

    public TaskRecord(String url,
                      String filePath,
                      Bitmap icon,
                      int status,
                      int priority) {
        this.url = url;
        this.status = status;
        this.filePath = filePath;
        this.priority = priority;
        this.icon = icon;
        // createdAt is taken at construction; id is not set and stays 0 until assigned.
        this.createdAt = System.currentTimeMillis();
    }
}
