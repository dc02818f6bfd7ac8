/*
 * Feeds a list that mixes stored page records with native ads, all published under AD_KEY.
 * loadItems observes the image DAO on an IO thread, wraps each PageRecord in an EntryWrapper and
 * publishes the result on the main thread. loadAds requests a count of ads read from remote config
 * and posts each ad as it arrives. Selection state lives in selectedItems, and deleteSelected
 * removes the chosen records on a background thread.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import com.StringDecoder;

import io.reactivex.Completable;
import io.belnetia.R;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.ImageDao;
import io.belnetia.db.cache.PageRecord;
import io.belnetia.analytics.EventLogger;
import io.belnetia.pojo.AdItem;
import io.belnetia.pojo.EntryWrapper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class NativeAdViewModel extends cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel {

    public static final String AD_KEY = StringDecoder.decode(new byte[]{}, "");

    private com.google.android.gms.ads.AdLoader adLoader;

    private List<AdItem> adItems;
    /**
     * Entries the user has toggled on. toggleSelection keeps it in step with each wrapper's
     * selected flag.
     */
    List<EntryWrapper> selectedItems;
    /**
     * Holds the item observer so loadItems and onCleared can drop it.
     */
    private io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

    public NativeAdViewModel() {
        adItems = new ArrayList<AdItem>();
        selectedItems = new ArrayList<EntryWrapper>();
    }

    //Load the items from the DB
    public void loadItems(Context ctx) {
        // Drops any earlier observer so repeated calls do not publish the list twice.
        subscriptions.clear();
        subscriptions.add(AppDatabase.getInstance(ctx).imageDao().observeAll().map(NativeAdViewModel::toPojos)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(all -> {
            publishItems(all);
        }));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        subscriptions.clear();
    }

    /**
     * Turns raw DAO rows into EntryWrappers. Null or empty input gives an empty list, never null.
     */
    private static List toPojos(List e) {
        List items = new ArrayList();

        if(e != null && !e.isEmpty()) {
            for(PageRecord record: (List<PageRecord>) e) {
                EntryWrapper wrapper = new EntryWrapper(record);
                items.add(wrapper);
            }
            return items;
        }

        return items;
    }

    //Populate Ads and Items
    private void publishItems(List all) {
        // The full item list is published first, then a ListChange built with code 3 and the ads
        // collected so far in adItems.
        setValue(AD_KEY, all);
        setValue(AD_KEY, cn.uc.android.lib.valuebinding.change.ListChange.of(3, adItems));
    }

    //Load the Ads
    public void loadAds(Context ctx) {
        adLoader = (new com.google.android.gms.ads.AdLoader.Builder(ctx, ctx.getString(R.string.native_ad_unit_id)))
                .forUnifiedNativeAd((com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) h1 -> {
                    onAdLoaded(h1);
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        // The ad count is read from Firebase Remote Config as a long and narrowed to int.
        int count = (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong(StringDecoder.decode(new byte[]{}, ""));
        adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), count);
        // adItems is cleared after the request is issued. Ads that arrive later are appended by
        // onAdLoaded.
        adItems.clear();
    }

    private void onAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd h1) {
        // Each ad is wrapped with type value 1 and published as a code-2 change. It is then kept
        // in adItems so the next publishItems call sends it again.
        AdItem adData = new AdItem(h1, 1);
        setValue(AD_KEY, cn.uc.android.lib.valuebinding.change.ListChange.of(2, adData));
        adItems.add(adData);
    }

    //---------
    // Selection
    //---------

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void deleteSelected(Context ctx) {
        if(selectedItems.isEmpty()) {
            return;
        }

        // Copies the selection before clearing it, so the background delete works on a fixed list
        // while a new selection can start.
        List<EntryWrapper> entries = new ArrayList<EntryWrapper>(selectedItems);
        selectedItems.clear();
        // Nothing observes completion. The copied entries are deleted on the IO scheduler.
        Completable.fromAction(() -> {
            deleteEntries(ctx, entries);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    private void deleteEntries(Context ctx, List<EntryWrapper> entries) {
        ImageDao imageDao = AppDatabase.getInstance(ctx).imageDao();
        List<PageRecord> select = new ArrayList<PageRecord>(entries.size());

        for(EntryWrapper e: entries) {
            select.add(e.getEntry());
            // Logs one event per entry, tagged with the host of that entry's URL, before the batch
            // delete.
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), HttpUrl.parse(e.getUrl()).host());
        }

        // All rows are removed in one deleteAll call after the logging loop.
        imageDao.deleteAll(select);
    }

    public void toggleSelection(EntryWrapper e) {
        // The flag is flipped first, and the add or remove below follows its new value.
        e.setSelected(!e.isSelected());

        if(e.isSelected()) {
            selectedItems.add(e);
        }else {
            selectedItems.remove(e);
        }
        // Publishes a code-4 change carrying only this entry.
        setValue(AD_KEY, cn.uc.android.lib.valuebinding.change.ListChange.of(4, e));
    }

    public void clearSelection() {
        // Only resets the flags and empties the list. No change is published here.
        for(EntryWrapper e: selectedItems) {
            e.setSelected(false);
        }

        selectedItems.clear();
    }
}
