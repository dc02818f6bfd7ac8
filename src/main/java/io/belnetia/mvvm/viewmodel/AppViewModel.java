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

public class AppViewModel extends cn.uc.android.lib.valuebinding.b.b {

    public static final String CHANGE_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String SECONDARY_KEY = StringDecoder.decode(new byte[]{}, "");

    private QueueManager appManager;
    private SuggestionSourceSettings dataStore;

    public AppViewModel() {
        appManager = QueueManager.getInstance();
        dataStore = new SuggestionSourceSettings();
    }

    public void shutdown() {
        appManager.clear();
    }

    public void refresh() {
        getAppState().reset();
        a(CHANGE_KEY, (Object) null);
    }

    public void saveItem(Context ctx, SearchEngine engine) {
        dataStore.saveSelectedSource(ctx, engine);
    }

    public List<SearchEngine> getItems() {
        return dataStore.getSources();
    }

    public int getItemCount(Context ctx) {
        return dataStore.indexOfSelectedSource(ctx);
    }

    public SearchEngine getItem(Context ctx) {
        return dataStore.getCurrentSource(ctx);
    }

    public String resolveName(String s) {
        ResolvedName subject = NameResolver.resolve(s);
        if(subject != null) {
            return subject.getName();
        }
        return null;
    }

    public QueueManager getAppManager() {
        return appManager;
    }

    public BrowserTab getAppState() {
        return appManager.getCurrent();
    }
}
