package io.belnetia.analytics;

public class DownloadPayload {

    public DownloadPayload(boolean fastDownload, String payload) {
        this.fastDownload = fastDownload;
        this.content = payload;
    }

    public DownloadPayload(boolean fastDownload) {
        this(fastDownload, null);
    }

    @com.google.a.a.c(a = "fastDownload")
    public boolean fastDownload = false;

    @com.google.a.a.c(a = "content")
    public String content;
}
