/*
 * Holds browser state for the view. Tabs come from the QueueManager returned by getInstance, and
 * search-engine choices go through a SuggestionSourceSettings instance created here. Engine
 * getters and setters pass a Context straight to that store. resetParser resets the current tab
 * and then publishes null under CHANGE_KEY so observers of that key refresh.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import com.StringDecoder;
import com.naming.resolve.NameResolver;
import com.naming.resolve.ResolvedName;

import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.QueueManager;
import io.belnetia.suggest.SuggestionSourceSettings;
import io.belnetia.engine.icon.SearchEngine;

import java.util.List;

public class AppViewModel extends cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel {

    public static final String CHANGE_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String SECONDARY_KEY = StringDecoder.decode(new byte[]{}, "");

    private QueueManager appManager;
    private SuggestionSourceSettings dataStore;

    public AppViewModel() {
        appManager = QueueManager.getInstance();
        dataStore = new SuggestionSourceSettings();
    }

    public void release() {
        // Clears the manager obtained from QueueManager.getInstance() rather than a private copy.
        appManager.clear();
    }

    public void resetParser() {
        // The tab is reset before the null value is published, so observers already see the reset
        // tab.
        getCurrentTab().reset();
        setValue(CHANGE_KEY, (Object) null);
    }

    public void setSearchEngine(Context ctx, SearchEngine engine) {
        dataStore.saveSelectedSource(ctx, engine);
    }

    public List<SearchEngine> getSearchEngines() {
        return dataStore.getSources();
    }

    public int getSearchEngineIndex(Context ctx) {
        return dataStore.indexOfSelectedSource(ctx);
    }

    public SearchEngine getSearchEngine(Context ctx) {
        return dataStore.getCurrentSource(ctx);
    }

    public String extractQuery(String s) {
        ResolvedName subject = NameResolver.resolve(s);
        // Returns null when NameResolver cannot resolve the input. Otherwise only the resolved
        // name is returned.
        if(subject != null) {
            return subject.getName();
        }
        return null;
    }

    public QueueManager getTabManager() {
        return appManager;
    }

    public BrowserTab getCurrentTab() {
        return appManager.getCurrent();
    }
}
