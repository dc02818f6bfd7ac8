package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import com.StringDecoder;

import io.c.b_2;
import io.c.m;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.cache.KeyRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchHistoryViewModel extends cn.uc.android.lib.valuebinding.b.a_2 {

    public static final String HISTORY_KEY = StringDecoder.decode(new byte[]{}, "");

    private List<KeyRecord> history;
    private List<KeyRecord> pendingRemovals;

    private io.c.b.c subscription;

    public SearchHistoryViewModel(Application app) {
        super(app);
        history = new ArrayList<KeyRecord>();
        pendingRemovals = new ArrayList<KeyRecord>();
    }

    public void loadHistory() {
        SearchHistoryViewModel popup = this;
        subscription = AppDatabase.getInstance(b().getApplicationContext()).recordDao().observeAll().b(io.c.h.a_2.b()).a(io.c.a.b.a_2.a()).a(k -> {
            popup.updateHistory(k);
        });
    }

    private void updateHistory(List store) {
        history = store;
        a(HISTORY_KEY, store);
    }

    public void cancelLoad() {
        if(this.subscription != null && !this.subscription.b()) {
            this.subscription.a();
        }
    }

    public boolean submitQuery(String query) {
        if(query == null) {
            return false;
        }
        String remoteHost = query.toLowerCase();

        if(!remoteHost.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }

        remoteHost = remoteHost.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");

        // cut off any path after the host
        final int index = remoteHost.indexOf('/');
        if(index != -1) {
            remoteHost = remoteHost.substring(0,index);
        }

        // drop any user info before the host
        final int atIndex = remoteHost.indexOf('@');
        if(atIndex != -1) {
            remoteHost = remoteHost.substring(atIndex+1);
        }

        final Pattern pattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));

        if (!pattern.matcher(remoteHost).matches() || remoteHost.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }

        if (remoteHost.length() > 3) {
            final KeyRecord record = KeyRecord.withKey(remoteHost);
            m.a(1)
                    .b(io.c.h.a_2.b())
                    .a((io.c.d.f<Integer>) value -> {
                        persistSearch(record, value);
                    })
                    .a(io.c.a.b.a_2.a()).b(() -> {
                prependHistory(record);
            }).d();

            return true;
        }

        return false;
    }

    private void persistSearch(KeyRecord record, Integer value) {
        AppDatabase db = AppDatabase.getInstance(b().getApplicationContext());
        record.rowId = db.recordDao().insert(record);

        ProxyManager.getInstance().addDomainRule(record.key);
        ProxyManager.getInstance().sendMessage(StringDecoder.decode(new byte[]{}, ""), record.key);
    }

    private void prependHistory(KeyRecord record) {
        history.add(0, record);
        a(HISTORY_KEY, cn.uc.android.lib.valuebinding.a.a_2.a(0, record));
    }

    //---------------
    // Commit marked records for removal
    //---------------

    public void commitRemovals() {
        if(!pendingRemovals.isEmpty()) {
            SearchHistoryViewModel popup = this;
            b_2.a(() -> {
                popup.deleteMarked();
            }).b(io.c.h.a_2.b()).a();

            history.removeAll(pendingRemovals);
            a(HISTORY_KEY, history);
        }
    }

    private void deleteMarked() {
        AppDatabase.getInstance(b().getApplicationContext()).recordDao().deleteAll(pendingRemovals);
        for(KeyRecord key: pendingRemovals) {
            ProxyManager.getInstance().removeDomainRule(key.key);
        }
        pendingRemovals.clear();
    }

    //---------------
    // Marking records for removal
    //---------------

    public void markForRemoval(KeyRecord record) {
        pendingRemovals.add(record);
        a(HISTORY_KEY, cn.uc.android.lib.valuebinding.a.a_2.a(4, record));
    }

    public boolean isMarked(KeyRecord record) {
        return pendingRemovals.contains(record);
    }

    public void unmarkForRemoval(KeyRecord record) {
        pendingRemovals.remove(record);
        a(HISTORY_KEY, cn.uc.android.lib.valuebinding.a.a_2.a(4, record));
    }

    public void selectAll() {
        pendingRemovals.addAll(history);
        a(HISTORY_KEY, history);
    }

    //---------------
    // Counts
    //---------------

    public int getMarkedCount() {
        return pendingRemovals.size();
    }

    public int getHistoryCount() {
        return history.size();
    }
}
