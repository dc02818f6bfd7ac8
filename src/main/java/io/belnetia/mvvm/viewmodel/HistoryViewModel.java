/*
 * Pages history records from the database item DAO, 50 per page, into BookmarkItem rows published
 * under HISTORY_KEY. Page 0 replaces the list, and later pages go in as change code 3. toggleItem
 * collects selected rows in historyItems, which deleteAll hands to a background delete. Page
 * streams live in subscriptions, which is cleared on a page 0 load and in onCleared.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import cn.uc.android.lib.valuebinding.change.ListChange;
import cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.analytics.EventLogger;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.ItemDao;
import io.belnetia.db.cache.ImageRecord;
import io.belnetia.pojo.AdItem;
import io.belnetia.pojo.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class HistoryViewModel extends BindingViewModel {
    public static final String HISTORY_KEY = StringDecoder.decode(new byte[]{}, "");
    private List<BookmarkItem> historyItems = new ArrayList();
    private List<AdItem> selectedItems = new ArrayList();
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Clearing on page 0 stops the streams of earlier pages before the first page is queried
     * again. The query runs on the io scheduler and results arrive on the main thread.
     */
    public void loadHistory(Context context, final int page) {
        if (page == 0) {
            subscriptions.clear();
        }
        subscriptions.add(AppDatabase.getInstance(context).itemDao()
                .observePage(50, page)
                .map(HistoryViewModel::toViewModels)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (page == 0) {
                        setValue(HISTORY_KEY, res);
                        setValue(HISTORY_KEY, ListChange.of(1, selectedItems));
                    } else {
                        setValue(HISTORY_KEY, ListChange.of(3, res));
                    }
                }));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        subscriptions.clear();
    }

    /**
     * Null or empty input yields an empty list, so subscribers always get a non-null list.
     */
    private static List toViewModels(List<ImageRecord> records) {
        List result = new ArrayList();
        if (records == null || records.isEmpty()) {
            return result;
        }

        for (ImageRecord record : records) {
            result.add(new BookmarkItem(record));
        }
        return result;
    }

    public int getItemCount() {
        return historyItems.size();
    }

    /**
     * Copies and empties historyItems on the calling thread before the io delete starts, so
     * toggles made meanwhile cannot change the batch. Nothing is republished here.
     */
    public void deleteAll(Context context) {
        if (historyItems.isEmpty()) {
            return;
        }
        List<BookmarkItem> items = new ArrayList(historyItems);
        historyItems.clear();
        Completable.fromAction(() -> deleteSelected(context, items))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void deleteSelected(Context context, List<BookmarkItem> items) {
        ItemDao itemDao = AppDatabase.getInstance(context).itemDao();
        List<ImageRecord> records = new ArrayList(items.size());
        for (BookmarkItem item : items) {
            records.add(item.toRecord());
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), HttpUrl.parse(item.getUrl()).host());
        }
        itemDao.deleteAll(records);
    }

    /**
     * Flips the item's own flag, keeps historyItems in step and publishes change code 4 for that
     * item.
     */
    public void toggleItem(BookmarkItem item) {
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            historyItems.add(item);
        } else {
            historyItems.remove(item);
        }
        setValue(HISTORY_KEY, ListChange.of(4, item));
    }

    /**
     * Unlike toggleItem it publishes nothing, so the new flags reach the view only through a later
     * publish.
     */
    public void clearSelection() {
        for (BookmarkItem item : historyItems) {
            item.setSelected(false);
        }
        historyItems.clear();
    }

}
