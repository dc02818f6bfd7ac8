/*
 * Immutable description of one download: source URL, target path, thread count and a resumable
 * flag, with four public string constants exposed beside the four fields.
 */
package io.belnetia.db.cache;

public class DownloadRequest {
    public static final String KEY_URL = com.a_2.a(new byte[]{}, "");
    public static final String KEY_PATH = com.a_2.a(new byte[]{}, "");
    public static final String KEY_THREADS = com.a_2.a(new byte[]{}, "");
    public static final String KEY_RESUMABLE = com.a_2.a(new byte[]{}, "");

    public final String url;
    public final String path;
    public final int threads;
    public final boolean resumable;

    public DownloadRequest(String url, String path, int threads) {
        // Resumable defaults to false; the thread count is stored as given, with no check on zero
        // or negative values.
        this(url, path, threads, false);
    }

    public DownloadRequest(String url, String path, int threads, boolean resumable) {
        this.url = url;
        this.path = path;
        this.threads = threads;
        this.resumable = resumable;
    }
}
