/*
 * Shared base for network suggestion sources. search defers to querySuggestions, which url-encodes
 * the query with charset and asks the subclass to buildUrl for it and the locale language. It
 * fetches synchronously through an OkHttp client with a 1 MiB disk cache, passes a successful body
 * to parseStream, and keeps at most five items. A network interceptor rewrites a response header
 * from cacheMaxAgeSeconds so responses can be served from that cache.
 */
package io.belnetia.suggest2;

import android.content.Context;
import android.text.TextUtils;

import com.StringDecoder;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class SuggestBase implements Suggester {
    /**
     * Sent on every request, asking for responses up to one day old.
     */
    private CacheControl cacheControl = new CacheControl.Builder()
            .maxAge(1, TimeUnit.DAYS)
            .build();
    /**
     * One day, 86400 seconds, used twice in the header value set by addCacheHeader.
     */
    private long cacheMaxAgeSeconds = TimeUnit.DAYS.toSeconds(1);
    private final String defaultLanguage =
            StringDecoder.decode(new byte[]{}, "");
    private String charset;
    private OkHttpClient httpClient;

    /**
     * Receives the query already url-encoded with charset and a non-empty language from
     * currentLanguage.
     */
    protected abstract String buildUrl(String query, String lang);

    /**
     * May return null, which querySuggestions treats as no rows.
     */
    protected abstract List<SuggestItem> parseStream(InputStream content);

    /**
     * @param context     context whose cache directory holds the http cache
     * @param charsetName charset used to url-encode the query, also sent as a request header value
     */
    public SuggestBase(Context context, String charsetName) {
        this.charset = charsetName;

        File cacheFile = new File(context.getCacheDir(),
                StringDecoder.decode(new byte[]{}, ""));
        // The cache holds up to 1024 * 1024 = 1,048,576 bytes; the network interceptor runs only
        // for responses that come from the network, not for cache hits.
        httpClient = new OkHttpClient.Builder()
                .cache(new Cache(cacheFile, 1024 * 1024))
                .addNetworkInterceptor(chain -> addCacheHeader(chain))
                .build();
    }

    /**
     * Adds a header built from cacheMaxAgeSeconds to every response.
     */
    private Response addCacheHeader(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // header() replaces any existing value of that header rather than adding a second one, so
        // the server's own value is overridden.
        return response.newBuilder()
                .header(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + cacheMaxAgeSeconds
                + StringDecoder.decode(new byte[]{}, "") + cacheMaxAgeSeconds)
                .build();
    }

    public SuggestBase(Context context) {
        // Delegates with a charset produced by StringDecoder.decode.
        this(context, StringDecoder.decode(new byte[]{}, ""));
    }

    private Response fetch(String query, String language) {
        String url = buildUrl(query, language);
        try {
            // A malformed url throws here and, like network failures, ends in a null return.
            URL assemble = new URL(url);
            Request request = new Request.Builder()
                    .url(assemble)
                    .addHeader(StringDecoder.decode(new byte[]{}, ""), charset)
                    .cacheControl(cacheControl)
                    .build();

            // execute() blocks the calling thread until the response arrives, so search must be
            // subscribed off the main thread.
            return httpClient.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return language of the default locale, or a fallback when it is empty
     */
    private String currentLanguage() {
        String lang = Locale.getDefault().getLanguage();
        // Uses defaultLanguage only when the locale reports an empty language code.
        return TextUtils.isEmpty(lang) ? defaultLanguage : lang;
    }

    @Override
    public Single<List<SuggestItem>> search(final String query) {
        return Single.fromCallable((Callable<List<SuggestItem>>) () -> querySuggestions(query));
    }

    private List querySuggestions(String raw) {
        List<SuggestItem> dataList = new ArrayList<>();
        String encodedQueryText;
        try {
            encodedQueryText = URLEncoder.encode(raw, charset);
        } catch (Exception ex) {
            // A null raw or unsupported charset makes encode throw, giving an empty list without
            // any request.
            return dataList;
        }
        Response response = fetch(encodedQueryText, currentLanguage());
        if (response != null && response.isSuccessful()) {
            List<SuggestItem> rows = parseStream(response.body().byteStream());
            if (rows != null) {
                for (SuggestItem item : rows) {
                    dataList.add(item);
                    // Caps results at five: with eight parsed rows, the loop stops after adding
                    // the fifth.
                    if (dataList.size() >= 5) {
                        break;
                    }
                }
            }
        }
        if (response != null) {
            // Closes the response whether or not it succeeded, releasing its connection.
            response.close();
        }
        return dataList;
    }
}
