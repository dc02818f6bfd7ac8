/*
 * Runs a request synchronously on the client from HttpClientProvider, blocking the calling thread;
 * the caller must close the returned Response.
 */
package com.net.util;

import cn.uc.library.easydownload.net.HttpClientProvider;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs requests on the app's shared OkHttpClient.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public Response execute(Request request) throws IOException {
        return HttpClientProvider.getClient().newCall(request).execute();
    }
}
