/*
 * On each text change it disposes the previous lookups and starts new ones, and each result is
 * delivered on the main thread to SuggestionAdapter.queryAndMerge, one source at a time. Non-empty
 * text, lower-cased and trimmed, goes to the primary and secondary Suggesters and to two database
 * searches limited to five rows. Empty text instead clears the adapter's stored lists and shows
 * the secondary source's list through setItems. The result count works only as a signal: 2 for
 * empty input and 1 otherwise, and publishResults merges again only for 1.
 */
package io.belnetia.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.cache.ImageRecord;
import io.belnetia.db.cache.PageRecord;
import io.belnetia.suggest2.SuggestItem;
import io.belnetia.suggest2.Suggester;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SuggestionFilter extends Filter {

    private Context context;
    private Suggester primarySource;
    private Suggester secondarySource;
    private SuggestionAdapter adapter;

    private io.reactivex.disposables.Disposable primaryDisposable;
    private io.reactivex.disposables.Disposable secondaryDisposable;

    private AppDatabase database;
    private io.reactivex.disposables.Disposable historyDisposable;
    private io.reactivex.disposables.Disposable bookmarkDisposable;

    /**
     * The secondary source and both database searches share one background thread; the primary
     * source runs on an executor with core size 0, at most 4 threads, an unbounded queue and a 60
     * second idle timeout.
     */
    private Scheduler singleThreadScheduler = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());
    private Scheduler poolScheduler = io.reactivex.schedulers.Schedulers.from(new ThreadPoolExecutor(0, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>()));

    public SuggestionFilter(Context context, SuggestionAdapter adapter, Suggester primarySource, Suggester secondarySource){
        this.context = context;
        this.adapter = adapter;
        this.primarySource = primarySource;
        this.secondarySource = secondarySource;
        database = AppDatabase.getInstance(context);
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();
        if (TextUtils.isEmpty(charSequence)) {
            // clear all

            adapter.refreshAsync();
            // Disposing the earlier subscription stops its result from reaching the adapter after
            // a newer query has started.
            if(secondaryDisposable != null){
                secondaryDisposable.dispose();
            }
            if(secondaryDisposable == null || secondaryDisposable.isDisposed()){
                secondaryDisposable = secondarySource.search(com.a_2.a(new byte[]{}, ""))
                        .subscribeOn(singleThreadScheduler)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((Consumer<List<SuggestItem>>) items->{
                            showItems(items);
                        });
            }

            // A count of 2 tells publishResults to skip its merge for empty input.
            results.count = 2;
            return results;
        }

        String queryText = charSequence.toString();
        // Uses the default locale for lower-casing, so "  Foo " is searched as "foo".
        queryText = queryText.toLowerCase(Locale.getDefault()).trim();
        if(primaryDisposable != null){
            primaryDisposable.dispose();
        }
        if(primaryDisposable == null || primaryDisposable.isDisposed()){
            primaryDisposable = primarySource.search(queryText)
                    .subscribeOn(poolScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List<SuggestItem>>) items->{
                        showSourceItems(items);
                    });
        }

        if(secondaryDisposable != null){
            secondaryDisposable.dispose();
        }
        if(secondaryDisposable == null || secondaryDisposable.isDisposed()){
            secondaryDisposable = secondarySource.search(queryText)
                    .subscribeOn(singleThreadScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List<SuggestItem>>) items->{
                        showSearchItems(items);
                    });
        }

        if(bookmarkDisposable != null){
            bookmarkDisposable.dispose();
        }
        if(bookmarkDisposable == null || bookmarkDisposable.isDisposed()){
            // The limit of 5 matches the adapter's five-row cap; imageDao rows arrive as
            // PageRecord lists and are merged as bookmarks.
            bookmarkDisposable = database.imageDao().search(com.a_2.a(new byte[]{}, "")+queryText+com.a_2.a(new byte[]{}, ""), 5)
                    .subscribeOn(singleThreadScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List<PageRecord>>) items->{
                        showBookmarks(items);
                    });
        }

        if(historyDisposable != null){
            historyDisposable.dispose();
        }
        if(historyDisposable == null || historyDisposable.isDisposed()){
            // itemDao rows arrive as ImageRecord lists and are merged as history.
            historyDisposable = database.itemDao().search(com.a_2.a(new byte[]{}, "")+queryText+com.a_2.a(new byte[]{}, ""), 5)
                    .subscribeOn(singleThreadScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List<ImageRecord>>) items->{
                        showHistory(items);
                    });
        }

        // A count of 1 makes publishResults merge the lists already stored.
        results.count = 1;
        return results;
    }

    private void showItems(List<SuggestItem> items){
        adapter.setItems(items);
    }

    /**
     * Each show method fills exactly one argument and passes null for the rest, so only that
     * source's list is replaced.
     */
    private void showSourceItems(List<SuggestItem> items){
        adapter.queryAndMerge(null, null, items, null);
    }

    private void showSearchItems(List<SuggestItem> items){
        adapter.queryAndMerge(null, null, null, items);
    }

    private void showBookmarks(List<PageRecord> items){
        adapter.queryAndMerge(items, null, null, null);
    }

    private void showHistory(List<ImageRecord> items){
        adapter.queryAndMerge(null, items, null, null);
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults results) {
        if(results.count == 1){
            adapter.queryAndMerge(null, null, null, null);
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // When a row is chosen, the text field receives its URL rather than its title.
        return ((SuggestItem) resultValue).getUrl();
    }
}
