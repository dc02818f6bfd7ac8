// Stand-in for the private download library (easydownload): second name of the shared okhttp client holder.
package cn.uc.library.easydownload.net;

public class HttpClientHolder {
    public static okhttp3.OkHttpClient getClient() {
        return HttpClientProvider.getClient();
    }
}
