// Stand-in for the private download library (easydownload): a download task record.
package cn.uc.android.library.easydownload.model;

import java.util.List;

public class DownloadTask implements java.io.Serializable {
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_FINISHED = 3;

    public String id;
    public String url;
    /** "Name: value" lines sent with the request */
    public List<String> headers;
    public String title;
    public String iconUrl;
    public String sourceUrl;
    public String filePath;
    /** extras: the caller's JSON */
    public String l;
    public int status;
    public long totalBytes = -1;
    public long downloadedBytes;
    /** content type given by the server */
    public String info;
    public String error;
}
