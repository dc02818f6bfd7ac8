/*
 * Turns a remote JSON suggestion response into suggestion items. SuggestBase calls buildUrl with
 * an already url-encoded query, fetches it, and passes the body stream to parseStream.
 */
package io.belnetia.suggest2;

import android.content.Context;

import com.StringDecoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.belnetia.R;
import io.belnetia.suggest.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JsonSuggest extends SuggestBase {
    /**
     * Uses the SuggestBase constructor that picks its own charset.
     */
    public JsonSuggest(Context context) {
        super(context);
    }

    @Override
    protected String buildUrl(String query, String lang) {
        // The query is appended last and unescaped here, since querySuggestions in SuggestBase has
        // already url-encoded it.
        return StringDecoder.decode(new byte[]{}, "")
                + lang
                + StringDecoder.decode(new byte[]{}, "")
                + query;
    }

    @Override
    protected List<SuggestItem> parseStream(InputStream content) {
        try {
            String contentText = StreamReader.readString(content, StringDecoder.decode(new byte[]{}, ""));
            if (contentText != null) {
                List<SuggestItem> result = new ArrayList<>();
                // Expects a top-level array whose second element is an array of strings. For
                // ["q",["a","b"]] this yields two items named "a" and "b"; malformed JSON makes
                // Gson throw, which is not caught here.
                JsonArray arr = new JsonParser().parse(contentText).getAsJsonArray().get(1).getAsJsonArray();
                for (int i = 0; i < arr.size(); i++) {
                    String txt = arr.get(i).getAsString();
                    result.add(new SuggestItem(StringDecoder.decode(new byte[]{}, "") + txt, txt, R.drawable.fm_ic_search));
                }
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the text could not be read; SuggestBase treats null as no rows.
        return null;
    }
}
