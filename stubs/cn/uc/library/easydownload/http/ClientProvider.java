// Stand-in for the private download library (easydownload): third name of the shared okhttp client holder.
package cn.uc.library.easydownload.http;

import cn.uc.library.easydownload.net.HttpClientProvider;

public class ClientProvider {
    public static okhttp3.OkHttpClient getClient() {
        return HttpClientProvider.getClient();
    }
}
