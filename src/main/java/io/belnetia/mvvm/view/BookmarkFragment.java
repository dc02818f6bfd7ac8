/*
 * Shows the bookmark list for HistoryViewModel, with a selection mode for bulk deletion and an
 * optional native ad row. onPageCreated wires the delete button, and each onPageEntered rebuilds
 * the list, loads history from the view model and requests ads. A long press enters edit mode and
 * toggles the pressed item. While in edit mode, taps toggle items instead of opening their URL.
 * Back or a confirmed delete leaves edit mode. Every change to the editMode flag goes through
 * setEditMode, because bindBookmarkItem reads the flag and every row has to be redrawn when it
 * changes.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.valuebinding.a.c;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.R;
import io.belnetia.app.MainApplication;
import io.belnetia.cards.NativeAdSmallBinder;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.FeatureFlags;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;
import io.belnetia.mvvm.viewmodel.HistoryViewModel;
import io.belnetia.pojo.BookmarkItem;
import io.belnetia.pojo.QueueManager;

@cn.uc.android.lib.easyfragment.annotation.RootLayout(layout = io.belnetia.R.layout.layout_bookmark_drawer)
public class BookmarkFragment extends BaseViewModelFragment<HistoryViewModel>{
    /**
     * Computed once when the class loads and returned by getPageName.
     */
    private static final String pageName = com.a_2.a(new byte[]{}, "");
    @cn.uc.android.lib.easyfragment.annotation.InjectView(id = io.belnetia.R.id.rv_bookmark_list)
    private RecyclerView bookmarkList;
    @cn.uc.android.lib.easyfragment.annotation.InjectView(id = io.belnetia.R.id.fab_delete)
    private FloatingActionButton deleteFab;
    @cn.uc.android.lib.easyfragment.annotation.InjectView(id = io.belnetia.R.id.ll_ads)
    private LinearLayout adContainer;
    /**
     * Replaced by a new loader on each loadNativeAd call.
     */
    private AdLoader adLoader;
    /**
     * Starts false and is changed only through setEditMode, which also updates the delete button
     * and redraws the rows.
     */
    private boolean editMode;

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        deleteFab.setOnClickListener(this::showDeleteDialog);
    }

    /**
     * An empty list shows a short toast and returns without a dialog. Otherwise it asks for
     * confirmation, and only the positive button deletes anything.
     */
    private void showDeleteDialog(View view) {
        if (getViewModel().getItemCount() == 0) {
            Toast.makeText(getContext(), com.a_2.a(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(MainApplication.getAppContext().getResources().getString(R.string.download_delete))
                .setMessage(MainApplication.getAppContext().getResources().getString(R.string.bookmark_delete_tip))
                .setPositiveButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_ok), this::onDeleteConfirmed)
                .setNegativeButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_cancel),BookmarkFragment::onDeleteCancelled).create().show();
    }

    /**
     * Calls deleteAll on the view model, not a removal of selected items only, then leaves edit
     * mode so the button and checkboxes are hidden again.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which){
        getViewModel().deleteAll(getContext());
        setEditMode(false);
        dialog.cancel();
    }
    /**
     * Static because it needs no fragment state, and only closes the dialog.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int which){
        dialog.cancel();
    }
    @Override
    public void onPageEntered() {
        super.onPageEntered();
        // Runs on every entry, so the provider registration, the history load with argument 0 and
        // the ad request repeat each time the page is shown.
        setupList();
    }

    private void setupList() {
        c provider = new c.a_2().a(bookmarkList)
                .a(new FixBugLinearLayoutManager(getContext()))
                .a(BookmarkFragment::getItemKey)
                .a(R.layout.bookmark_list_item, BookmarkFragment::onBindEmpty, this::bindBookmarkItem, BookmarkFragment::isBookmarkItem)
                .a(this::onItemClick)
                .a(this::onItemLongClick)
                .a(new NativeAdSmallBinder())
                .a();
        putProvider(com.a_2.a(new byte[]{}, ""), provider);

        getViewModel().loadHistory(getContext(), 0);
        loadNativeAd(getContext());
    }

    /**
     * Bookmarks are keyed by their id, so id 42 gives "42". Any other row object falls back to its
     * hashCode.
     */
    private static String getItemKey(Object o){
        if (o instanceof BookmarkItem) {
            return String.valueOf(((BookmarkItem) o).getId());
        }else{
            return String.valueOf(o.hashCode());
        }
    }

    /**
     * The checkbox shows the item's selected state only in edit mode. Outside it, the box is
     * hidden and unchecked, so a reused row holds no stale check.
     */
    private void bindBookmarkItem(RecyclerView view, c.f holder, BookmarkItem item, int position) {
        CheckBox box = (CheckBox) holder.a(R.id.cb_bookmark_item);
        if (editMode) {
            box.setVisibility(View.VISIBLE);
            box.setChecked(item.isSelected());
        } else {
            box.setVisibility(View.GONE);
            box.setChecked(false);
        }

        holder.a(R.id.tv_title, item.getTitle());
        holder.a(R.id.tv_url, item.getUrl());
        // Falls back to the generic webpage drawable when the bookmark has no favicon.
        holder.a(R.id.img_favicon, item.getFavicon() != null ? item.getFavicon() : getResources().getDrawable(R.drawable.ic_webpage));
    }
    private static boolean isBookmarkItem(Object o){
        return o instanceof BookmarkItem;
    }

    /**
     * In edit mode a tap changes the selection. Otherwise the bookmark URL is opened through
     * QueueManager.
     */
    private void onItemClick(View view, BookmarkItem item, int position){
        if(editMode){
            toggleSelection(item);
        }else{
            QueueManager.getInstance().create(getActivity(),item.getUrl());
        }
    }
    /**
     * Always returns true, so the long press is consumed and is not followed by a normal click.
     */
    private boolean onItemLongClick(View view, BookmarkItem item, int position){
        onBookmarkSelected(item);
        return true;
    }

    /**
     * notifyDataSetChanged is needed because the checkbox visibility is decided in
     * bindBookmarkItem. Without it, rows already on screen would keep their old look.
     */
    private void setEditMode(boolean enabled) {
        editMode = enabled;
        deleteFab.setVisibility(enabled ? View.VISIBLE : View.GONE);
        bookmarkList.getAdapter().notifyDataSetChanged();
    }
    /**
     * Edit mode is switched on first so that toggleSelection's edit-mode guard lets the toggle
     * through.
     */
    private boolean onBookmarkSelected(BookmarkItem item) {
        if(!editMode){
            setEditMode(true);
        }
        toggleSelection(item);
        return true;
    }

    /**
     * Does nothing outside edit mode, so a stray call cannot change the selection.
     */
    private void toggleSelection(BookmarkItem item){
        if(editMode){
            getViewModel().toggleItem(item);
        }
    }

    @Override
    public boolean onBackPressed(){
        if(editMode){
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }else{
            return super.onBackPressed();
        }
    }

    @Override
    protected String getPageName() {
        return pageName;
    }

    private static void onBindEmpty(RecyclerView v, c.j p){

    }


    /**
     * Returns early when the banner flag is off. It empties the ad container first so earlier ad
     * views do not pile up. Each ad that loads is handed to showNativeAd, and a failed load is
     * only logged.
     */
    public void loadNativeAd(Context context){
        if(!FeatureFlags.isBannerEnabled()){
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id));
        adContainer.removeAllViews();
        adLoader = builder
                .forUnifiedNativeAd(nativeAd->showNativeAd(context, nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));
                    }
                })
                .build();
        // number of ads to request comes from remote config
        int cacheTime = (int) FirebaseRemoteConfig.getInstance().getLong(com.a_2.a(new byte[]{}, ""));
        // The second argument is the number of ads to request, read from remote config as a long
        // and cast to int.
        adLoader.loadAds(new AdRequest.Builder().build(),cacheTime);
    }

    private void showNativeAd(Context context, UnifiedNativeAd nativeAd){
        UnifiedNativeAdCardView adView = inflateAdView(context, adContainer, R.layout.layout_native_ad_unified_small);
        adView.setNativeAd(nativeAd);

    }


    /**
     * Inflates with attachToRoot false and then adds the view explicitly. Returns null when the
     * context or container is null.
     */
    private UnifiedNativeAdCardView inflateAdView(Context context, ViewGroup container, int id){
        if(context==null || container==null){
            return null;
        }
        UnifiedNativeAdCardView view = (UnifiedNativeAdCardView) LayoutInflater.from(context).inflate(id, container, false);
        container.addView(view);
        return view;
    }
}
