package io.belnetia.util;

/**
 * Settings interface of the download process, asked of its IPC client by DownloadManager.
 */
public interface StringDecoder {
}
