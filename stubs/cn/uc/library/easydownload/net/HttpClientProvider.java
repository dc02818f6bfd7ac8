// Stand-in for the private download library (easydownload): holder of the shared okhttp client.
package cn.uc.library.easydownload.net;

import okhttp3.OkHttpClient;

public class HttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
