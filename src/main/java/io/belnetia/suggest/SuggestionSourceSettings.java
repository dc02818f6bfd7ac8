/*
 * Holds a fixed list of eight search engines and saves the chosen one in preferences under
 * KEY_SOURCE by its URL. Lookups compare the stored URL case-insensitively and fall back to the
 * first engine, so a missing or unknown value still yields an engine.
 */
package io.belnetia.suggest;

import android.content.Context;

import io.belnetia.common.util.PrefsHelper;
import io.belnetia.engine.icon.AskEngine;
import io.belnetia.engine.icon.BaiduEngine;
import io.belnetia.engine.icon.BingEngine;
import io.belnetia.engine.icon.DuckDuckGoEngine;
import io.belnetia.engine.icon.GoogleEngine;
import io.belnetia.engine.icon.SearchEngine;
import io.belnetia.engine.icon.StartpageEngine;
import io.belnetia.engine.icon.YahooEngine;
import io.belnetia.engine.icon.YandexEngine;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSourceSettings {
    public static final String KEY_SOURCE = com.a_2.a(new byte[]{}, "");

    /**
     * Each instance builds its own engine objects, so the indexes it returns refer to this
     * instance's list.
     */
    private List<SearchEngine> sources = new ArrayList<>();

    public SuggestionSourceSettings(){
        sources.add(new GoogleEngine());
        sources.add(new BingEngine());
        sources.add(new BaiduEngine());
        sources.add(new DuckDuckGoEngine());
        sources.add(new YahooEngine());
        sources.add(new YandexEngine());
        sources.add(new StartpageEngine());
        sources.add(new AskEngine());
    }

    public SearchEngine getCurrentSource(Context context){
        return findSource(PrefsHelper.getString(context, KEY_SOURCE));
    }

    /**
     * Compares case-insensitively; a null or unmatched url returns the first engine instead of
     * null.
     */
    public SearchEngine findSource(String url){
        for(SearchEngine source : sources){
            if(source.getUrl().equalsIgnoreCase(url)){
                return source;
            }
        }
        return sources.get(0);
    }

    public List<SearchEngine> getSources() {
        return sources;
    }

    public void saveSelectedSource(Context context, SearchEngine source){
        PrefsHelper.putString(context, KEY_SOURCE, source.getUrl());
    }

    public int indexOfSelectedSource(Context context){
        SearchEngine current = getCurrentSource(context);
        // findSource always returns an element of sources, so the index is normally found, with 0
        // when no saved URL matches.
        return sources.indexOf(current);
    }
}
