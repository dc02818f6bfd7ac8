/*
 * Holds a download flag plus optional text content; the Gson annotations fix the JSON keys, so
 * renaming a field leaves serialized data unchanged.
 */
package io.belnetia.analytics;

public class DownloadPayload {

    public DownloadPayload(boolean fastDownload, String payload) {
        this.fastDownload = fastDownload;
        this.content = payload;
    }

    public DownloadPayload(boolean fastDownload) {
        // Content stays null here, and Gson's default settings leave null fields out of the
        // output.
        this(fastDownload, null);
    }

    @com.google.gson.annotations.SerializedName("fastDownload")
    public boolean fastDownload = false;

    @com.google.gson.annotations.SerializedName("content")
    public String content;
}
