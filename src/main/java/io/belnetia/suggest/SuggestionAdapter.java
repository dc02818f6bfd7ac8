/*
 * Backs a suggestion dropdown: items holds the rows shown, while four source lists (bookmarks,
 * history, source suggestions and search entries) hold the latest result of each source. Each
 * queryAndMerge call replaces only the lists it gets as non-null, then on one background thread
 * interleaves up to five entries from all four, sorts them by icon and posts them to the main
 * thread, where they replace the rows. SuggestionFilter, returned by getFilter, starts the lookups
 * and calls back into queryAndMerge and setItems. The search-entry list starts out with the link
 * entries among the primary items.
 */
package io.belnetia.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.belnetia.R;
import io.belnetia.common.provider.ItemProvider;
import io.belnetia.db.cache.ImageRecord;
import io.belnetia.db.cache.PageRecord;
import io.belnetia.pojo.item.ItemModel;
import io.belnetia.pojo.item.LinkEntry;
import io.belnetia.suggest2.JsonSuggest;
import io.belnetia.suggest2.LocalSuggest;
import io.belnetia.suggest2.SuggestItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public class SuggestionAdapter extends BaseAdapter
        implements Filterable {
    private Context context;
    private SuggestionFilter filter;

    /**
     * The rows the list view reads; setItems and applyItems replace them and notify the view.
     */
    private List<SuggestItem> items = new ArrayList<>(5);
    /**
     * History, bookmark, source and search lists are changed, after construction, only by work
     * running on scheduler.
     */
    private List<SuggestItem> historyItems = new ArrayList<>(5);
    private List<SuggestItem> bookmarkItems = new ArrayList<>(5);
    private List<SuggestItem> sourceItems = new ArrayList<>(5);
    private List<SuggestItem> searchItems = new ArrayList<>();

    /**
     * One thread, so merges and clears run one after another and never change the source lists at
     * the same time.
     */
    private Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());

    public SuggestionAdapter(Context context){
        this.context = context;
        this.filter = new SuggestionFilter(context, this, new JsonSuggest(context), new LocalSuggest(context));

        List<ItemModel> models = ItemProvider.getPrimaryItems(context);
        // Starts at index 1, so the first primary item is never offered; only LinkEntry models
        // become rows, carrying their url, title and icon id.
        for(int k = 1; k < models.size(); k++){
            ItemModel model = models.get(k);
            if(model instanceof LinkEntry){
                LinkEntry entry = (LinkEntry) model;
                SuggestItem item = new SuggestItem(entry.getUrl(), model.getTitle(), entry.getIconId());
                searchItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.layout_suggestion_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SuggestItem item = items.get(i);
        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getIcon());
        holder.url.setText(item.getUrl());
        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;

        public ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            title = (TextView) v.findViewById(R.id.tv_title);
            url = (TextView) v.findViewById(R.id.tv_url);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Replaces the rows directly on the caller's thread, bypassing the merge and leaving the
     * source lists untouched.
     */
    public void setItems(List<SuggestItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empties all four source lists on the merge thread; the rows on screen stay until the next
     * merge or setItems.
     */
    public void refreshAsync(){
        io.reactivex.Completable.fromAction(()->{
            clearAll();
        })
                .subscribeOn(scheduler)
                .subscribe();
    }

    private void clearAll(){
        bookmarkItems.clear();
        historyItems.clear();
        sourceItems.clear();
        searchItems.clear();
    }

    /**
     * A null argument keeps that source's stored list, so one call per arriving source fills the
     * merge step by step, and all-null arguments just re-merge what is stored.
     */
    public void queryAndMerge(List<PageRecord> marks, List<ImageRecord> history, List<SuggestItem> sourceItem, List<SuggestItem> searchItem){
        Single.create((SingleOnSubscribe<List<SuggestItem>>) e->{
            mergeSources(marks, history, sourceItem, searchItem, e);
        }).subscribeOn(scheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<SuggestItem>>) finalItems->{
                    applyItems(finalItems);
                });
    }

    /**
     * Each pass of the loop takes at most one entry from search, bookmarks, source suggestions and
     * history, in that order, stopping at five. Example: 3 search, 1 bookmark, 0 source and 4
     * history give search, bookmark, history on pass one and search, history on pass two, five in
     * total.
     */
    private void mergeSources(List<PageRecord> marks, List<ImageRecord> history, List<SuggestItem> sourceItem, List<SuggestItem> searchItem, SingleEmitter e){
        List<SuggestItem> itemz = new ArrayList<>();
        if(marks != null){
            bookmarkItems.clear();
            for(PageRecord record : marks){
                SuggestItem item = new SuggestItem(record.title,
                        record.path,
                        R.drawable.ic_bookmark_border_black_24dp);
                bookmarkItems.add(item);
            }
        }
        if(history != null){
            historyItems.clear();
            for(ImageRecord t2 : history){
                SuggestItem item = new SuggestItem(t2.title, t2.path, R.drawable.ic_history_black_24dp);
                historyItems.add(item);
            }
        }
        if(sourceItem != null){
            sourceItems.clear();

            sourceItems.addAll(sourceItem);
        }
        if(searchItem != null){
            searchItems.clear();
            searchItems.addAll(searchItem);
        }
        // Interleave the sources round-robin, keeping at most five suggestions
        Iterator bIterator = bookmarkItems.iterator();
        Iterator hIterator = historyItems.iterator();
        Iterator releaseIterator = sourceItems.iterator();
        Iterator searchIterator = searchItems.iterator();
        while(itemz.size() < 5
                && (bIterator.hasNext()
                || hIterator.hasNext()
                || releaseIterator.hasNext()
                || searchIterator.hasNext())){

            if(searchIterator.hasNext()){
                itemz.add((SuggestItem) searchIterator.next());
            }
            if(bIterator.hasNext()
                    && itemz.size() < 5){
                itemz.add((SuggestItem) bIterator.next());
            }
            if(releaseIterator.hasNext()
                    && itemz.size() < 5){
                itemz.add((SuggestItem) releaseIterator.next());
            }
            if(hIterator.hasNext()
                    && itemz.size() < 5){
                itemz.add((SuggestItem) hIterator.next());
            }
        }
        // Collections.sort is stable, so after grouping by icon the entries of each group keep
        // their interleaved order.
        Collections.sort(itemz, comparator);
        e.onSuccess((Object) itemz);
    }

    private void applyItems(List<SuggestItem> finalItems){
        if(items != finalItems){
            items.clear();
            items.addAll(finalItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Ranks bookmark icons first, then history, then the fm_ic_search icon; if the two icons
     * differ and neither is one of those three, the result is 1.
     */
    private Comparator comparator = (Comparator<SuggestItem> )(a,b)->compareByType(a,b);
    private static int compareByType(SuggestItem a, SuggestItem b){
        if(a.getIcon() == b.getIcon()){
            return 0;
        } else if(a.getIcon() == R.drawable.ic_bookmark_border_black_24dp){
            return -1;
        } else if(b.getIcon() == R.drawable.ic_bookmark_border_black_24dp){
            return 1;
        } else if(a.getIcon() == R.drawable.ic_history_black_24dp){
            return -1;
        } else if(b.getIcon() == R.drawable.ic_history_black_24dp){
            return 1;
        } else if(a.getIcon() == R.drawable.fm_ic_search){
            return -1;
        } else if(b.getIcon() == R.drawable.fm_ic_search){
            return 1;
        }else if(a.getIcon() == R.drawable.ic_star_border_black_24dp){
            return 1;
        } else {
            return 1;
        }
    }
}
