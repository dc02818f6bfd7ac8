/*
 * Keeps a list of saved host keys, loads them from the record DAO and publishes the whole list or
 * single changes under HISTORY_KEY. submitQuery reduces typed text to a bare host and stores it on
 * an IO thread. It also registers the host as a domain rule with ProxyManager, then prepends it on
 * the main thread. Removal has two steps: records are first marked in pendingRemovals.
 * commitRemovals then deletes them from the database and the proxy rules and drops them from the
 * shown list.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.cache.KeyRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchHistoryViewModel extends cn.uc.android.lib.valuebinding.b.a_2 {

    public static final String HISTORY_KEY = StringDecoder.decode(new byte[]{}, "");

    /**
     * Replaced whole by each DAO emission, and changed in place by prependHistory and
     * commitRemovals.
     */
    private List<KeyRecord> history;
    /**
     * Records marked for removal. It is read by isMarked and emptied by selectAll before being
     * refilled.
     */
    private List<KeyRecord> pendingRemovals;

    /**
     * Kept so cancelLoad can dispose the DAO observer.
     */
    private io.reactivex.disposables.Disposable subscription;

    public SearchHistoryViewModel(Application app) {
        super(app);
        history = new ArrayList<KeyRecord>();
        pendingRemovals = new ArrayList<KeyRecord>();
    }

    public void loadHistory() {
        SearchHistoryViewModel popup = this;
        // Each DAO emission replaces the list on the main thread.
        subscription = AppDatabase.getInstance(b().getApplicationContext()).recordDao().observeAll().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(k -> {
            popup.updateHistory(k);
        });
    }

    private void updateHistory(List store) {
        // Stores the emitted list itself rather than a copy, so later prepends and removals act on
        // it.
        history = store;
        setValue(HISTORY_KEY, store);
    }

    public void cancelLoad() {
        // Does nothing when loadHistory was never called or the observer is already disposed.
        if(this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
    }

    public boolean submitQuery(String query) {
        if(query == null) {
            return false;
        }
        // Lower-casing first makes the later checks and the stored key ignore case.
        String remoteHost = query.toLowerCase();

        // Text without the decoded marker is rejected before any parsing.
        if(!remoteHost.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }

        // replaceAll treats the decoded value as a regex and strips every match.
        remoteHost = remoteHost.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");

        // cut off any path after the host
        final int index = remoteHost.indexOf('/');
        // For example, host.test/path?q=1 becomes host.test.
        if(index != -1) {
            remoteHost = remoteHost.substring(0,index);
        }

        // drop any user info before the host
        final int atIndex = remoteHost.indexOf('@');
        if(atIndex != -1) {
            remoteHost = remoteHost.substring(atIndex+1);
        }

        final Pattern pattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));

        // The host must fully match the decoded pattern and must not contain the second decoded
        // string.
        if (!pattern.matcher(remoteHost).matches() || remoteHost.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }

        // Hosts of three characters or fewer are never stored. a.b has length 3, so it returns
        // false.
        if (remoteHost.length() > 3) {
            final KeyRecord record = KeyRecord.withKey(remoteHost);
            // The insert runs on the IO thread, and prependHistory runs on the main thread only
            // after it completes, so record.rowId is set before the record is shown.
            Observable.just(1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext((io.reactivex.functions.Consumer<Integer>) value -> {
                        persistSearch(record, value);
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
                prependHistory(record);
            }).subscribe();

            // Returns true as soon as the write is scheduled, before it finishes.
            return true;
        }

        return false;
    }

    private void persistSearch(KeyRecord record, Integer value) {
        AppDatabase db = AppDatabase.getInstance(b().getApplicationContext());
        // Copies the generated row id back onto the record, so the object later held in history
        // carries its database id.
        record.rowId = db.recordDao().insert(record);

        // After the insert, the key is registered with ProxyManager and announced through
        // sendMessage.
        ProxyManager.getInstance().addDomainRule(record.key);
        ProxyManager.getInstance().sendMessage(StringDecoder.decode(new byte[]{}, ""), record.key);
    }

    private void prependHistory(KeyRecord record) {
        // Newest first: the record is inserted at index 0 and published as a code-0 change.
        history.add(0, record);
        setValue(HISTORY_KEY, cn.uc.android.lib.valuebinding.change.ListChange.of(0, record));
    }

    //---------------
    // Commit marked records for removal
    //---------------

    public void commitRemovals() {
        if(!pendingRemovals.isEmpty()) {
            SearchHistoryViewModel popup = this;
            // Snapshot, so records marked while the delete runs are not unmarked by the callback.
            List<KeyRecord> removals = new ArrayList<KeyRecord>(pendingRemovals);
            Completable.fromAction(() -> {
                popup.deleteMarked(removals);
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {
                // Unmarks only the snapshot, once the delete has finished, on the main thread.
                pendingRemovals.removeAll(removals);
            });

            // The shown list is updated right away, before the database delete completes.
            history.removeAll(removals);
            setValue(HISTORY_KEY, history);
        }
    }

    private void deleteMarked(List<KeyRecord> removals) {
        // Database rows are deleted first, then each key's domain rule is removed from
        // ProxyManager.
        AppDatabase.getInstance(b().getApplicationContext()).recordDao().deleteAll(removals);
        for(KeyRecord key: removals) {
            ProxyManager.getInstance().removeDomainRule(key.key);
        }
    }

    //---------------
    // Marking records for removal
    //---------------

    public void markForRemoval(KeyRecord record) {
        // There is no duplicate check, so marking a record twice adds it twice. unmarkForRemoval
        // then removes only one occurrence.
        pendingRemovals.add(record);
        setValue(HISTORY_KEY, cn.uc.android.lib.valuebinding.change.ListChange.of(4, record));
    }

    public boolean isMarked(KeyRecord record) {
        return pendingRemovals.contains(record);
    }

    public void unmarkForRemoval(KeyRecord record) {
        pendingRemovals.remove(record);
        setValue(HISTORY_KEY, cn.uc.android.lib.valuebinding.change.ListChange.of(4, record));
    }

    public void clearSelection() {
        // Clears the marks without publishing a change.
        pendingRemovals.clear();
    }

    public void selectAll() {
        // Replaces any marks with the whole history and publishes the full list so every row
        // redraws.
        pendingRemovals.clear();
        pendingRemovals.addAll(history);
        setValue(HISTORY_KEY, history);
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
