/*
 * Home page showing usage counters, a four-column grid of visited TaskRecords, a recommendation
 * list and an optional native ad. onPageCreated finds the counter views, builds the history grid
 * and the recommendation list, requests ads and fills the counters. Because setupHistory and
 * displayContent also call the view model, loadRecommendations and loadRecommendationsAsync are
 * each invoked twice during creation. onResume refreshes the counters. History rows carry their
 * TaskRecord as the view tag, which the click and menu listeners read at event time. A tap opens
 * the record's URL and the long-press menu deletes the record from the database on an IO thread.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.valuebinding.a.c;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Completable;
import io.belnetia.R;
import io.belnetia.analytics.EventLogger;
import io.belnetia.cards.RecommendItemBinder;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.AdBlocker;
import io.belnetia.common.util.AppLauncher;
import io.belnetia.common.util.FeatureFlags;
import io.belnetia.common.util.PrefsHelper;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.cache.TaskRecord;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.mvvm.viewmodel.RecommendViewModel;
import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.QueueManager;
import io.belnetia.pojo.item.AppEntry;
import io.belnetia.pojo.item.ItemModel;

@cn.uc.android.lib.easyfragment.annotation.FragmentLayout(layout = io.belnetia.R.layout.layout_home, container = io.belnetia.R.id.easyfragment_layout_content_container)
public class HomeFragment extends BaseLoadingFragment<RecommendViewModel> {
    /**
     * Sent with the visibility event in setUserVisibleHint.
     */
    private static final String pageName = com.a_2.a(new byte[]{}, "");
    /**
     * Assigned in displayContent from rv_recoment.
     */
    private RecyclerView recommendList;
    /**
     * Assigned in setupHistory from rv_list.
     */
    private RecyclerView historyList;
    @cn.uc.android.lib.easyfragment.annotation.InjectView(id = io.belnetia.R.id.ll_ads)
    private LinearLayout adContainer;
    private AdLoader adLoader;

    /**
     * These four views are looked up in onPageCreated before the first updateStats call that
     * writes to them.
     */
    private TextView parseCountText;
    private TextView adsCountText;
    private TextView videoCountText;
    private TextView timeCountText;
    @Override
    public void onPageCreated() {
        super.onPageCreated();

        parseCountText = (TextView) findView(R.id.stats_text_parse_count);
        adsCountText = (TextView) findView(R.id.stats_text_ads_count);
        videoCountText = (TextView) findView(R.id.stats_text_video_count);
        timeCountText = (TextView) findView(R.id.stats_text_time_count);

        setupHistory();

        displayContent();

        getViewModel().loadRecommendations(this);
        getViewModel().loadRecommendationsAsync(getContext());

        loadNativeAd(getContext());
        updateStats();
    }

    /**
     * Three counters come from preferences with default 0, and the blocked-ads count comes from
     * the AdBlocker singleton. The time counter is a number of seconds passed to formatDuration.
     */
    private void updateStats() {
        parseCountText.setText(formatCount(PrefsHelper.getIntWithDefault(getContext(),com.a_2.a(new byte[]{}, ""),0)));
        adsCountText.setText(formatCount(AdBlocker.getInstance().getBlockedCount()));
        videoCountText.setText(formatCount(PrefsHelper.getIntWithDefault(getContext(),com.a_2.a(new byte[]{}, ""),0)));
        timeCountText.setText(formatDuration(PrefsHelper.getIntWithDefault(getContext(),com.a_2.a(new byte[]{}, ""),0)));
    }

    /**
     * Integer division truncates toward zero and a suffix string is appended: 999 stays "999",
     * 1500 gives 1 plus the thousands suffix, 2,500,000 gives 2 plus the next suffix. Negative
     * counts fall into the first branch and print unchanged.
     */
    private String formatCount(int count){
        if(count < 1000){
            return String.valueOf(count);
        }else if(count < 1000000){
            return count/1000+com.a_2.a(new byte[]{}, "");
        }else if(count < 1000000000){
            return count/1000/1000+com.a_2.a(new byte[]{}, "");
        }else if(count < 1000000000000L){
            return count/1000/1000/1000+com.a_2.a(new byte[]{}, "");
        }else{
            return count/1000/1000/1000/1000+com.a_2.a(new byte[]{}, "");
        }
    }

    /**
     * Picks the largest whole unit and truncates: 59 gives 59 plus the seconds suffix, 125 gives 2
     * plus the minutes suffix, and 7200 gives 2 plus the hours suffix.
     */
    private String formatDuration(int seconds){
        if(seconds < 60){
            return seconds + com.a_2.a(new byte[]{}, "");
        }else if(seconds < 60*60){
            return seconds/60 + com.a_2.a(new byte[]{}, "");
        }else{
            return seconds/(60*60) + com.a_2.a(new byte[]{}, "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the counters so values changed while the page was in the background show on
        // return.
        updateStats();
    }

    /**
     * Registers the recommendation list with onRecommendClick and a RecommendItemBinder, then asks
     * the view model to load recommendations asynchronously.
     */
    private void displayContent() {
        recommendList = (RecyclerView) findView(R.id.rv_recoment);
        c provider = new c.a_2().a(recommendList)
                .a(new FixBugLinearLayoutManager(getContext()))
                .a(this::onRecommendClick)
                .a(new RecommendItemBinder())
                .a();
        putProvider(com.a_2.a(new byte[]{}, ""), provider);
        getViewModel().loadRecommendationsAsync(getContext());
    }

    private void onRecommendClick(View view, ItemModel item, int position) {
        openRecommend(item);
    }

    /**
     * Only AppEntry items react. The app is launched by package name when possible, otherwise its
     * jump URL opens in a new tab. The click event is logged with the item id in both cases. Any
     * other ItemModel is ignored.
     */
    private void openRecommend(ItemModel item) {
        if(item instanceof AppEntry){
            Context context = getContext();
            AppEntry entry = (AppEntry) item;
            if(!AppLauncher.launchApp(context, entry.getPackageName())){
                QueueManager.getInstance().create(getActivity(), entry.getJumpUrl());
            }
            EventLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), item.getId());
        }
    }

    /**
     * Listeners are attached once per row view in the view callback, while the data callback only
     * sets the tag. A recycled row therefore acts on whichever record it currently shows, without
     * new listeners.
     */
    private void setupHistory(){
        historyList = (RecyclerView) findView(R.id.rv_list);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        c provider = new c.a_2()
                .a(historyList).a(layoutManager)
                .a(R.layout.history_list_item, new c.i() {
                    @Override
                    public void onBindView(RecyclerView recyclerView, c.j jVar) {
                        View itemView = jVar.a();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reuses the current browser tab when there is one and creates a
                                // tab only when none exists.
                                TaskRecord tag = (TaskRecord) view.getTag();
                                BrowserTab tab = QueueManager.getInstance().getCurrent();
                                if(tab==null){
                                    QueueManager.getInstance().create(getContext(), tag.url);
                                }else{
                                    tab.navigate(tag.url);
                                }
                            }
                        });
                        itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // The menu is built on every long press, and the press is always
                                // consumed.
                                PopupMenu menu = new PopupMenu(itemView.getContext(), itemView);
                                menu.inflate(R.menu.history_menu);
                                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        // The record is read from the tag at menu-click time, so
                                        // it matches the row's current data.
                                        TaskRecord tag = (TaskRecord) itemView.getTag();
                                        if(menuItem.getItemId()==R.id.menu_remove){
                                            // delete the record off the main thread
                                            Completable.fromAction(new io.reactivex.functions.Action() {
                                                @Override
                                                public void run() {
                                                    AppDatabase.getInstance(itemView.getContext()).logDao().delete(new TaskRecord[]{tag});
                                                }
                                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
                                            // Returns true only for the remove entry. Other menu
                                            // items are reported as unhandled.
                                            return true;
                                        }else{
                                            return false;
                                        }
                                    }
                                });
                                menu.show();
                                return true;
                            }
                        });
                    }
                }, new c.e() {
                    @Override
                    public void onBindData(RecyclerView recyclerView, c.f fVar, Object data, int position) {

                        bindHistoryItem(recyclerView, fVar, (TaskRecord) data, position);
                    }
                    public void bindHistoryItem(RecyclerView recyclerView, c.f fVar, TaskRecord data, int position) {

                        // Records without an icon show the default network drawable.
                        if(data.icon == null){
                            ImageView iconView = (ImageView) fVar.a(R.id.iconImage);
                            iconView.setImageResource(R.drawable.ic_net_black_24dp);
                        }else{
                            fVar.a(R.id.iconImage, data.icon);
                        }

                        // The title text shows the record's filePath field.
                        fVar.a(R.id.textTitle, data.filePath);
                        // The tag set here is what both click listeners cast back to TaskRecord,
                        // so it must be set on every bind.
                        fVar.a().setTag(data);
                    }
                }, null)
                .a();
        putProvider(com.a_2.a(new byte[]{}, ""), provider);

        getViewModel().loadRecommendations(this);
    }
    @Override
    public void setUserVisibleHint(boolean isShouldStoreLog) {
        super.setUserVisibleHint(isShouldStoreLog);
        if(isShouldStoreLog){
            EventLogger.logEvent(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), pageName);
        }
    }

    /**
     * Same flow as the bookmark page: it returns when the banner flag is off, clears the
     * container, requests the number of ads set in remote config and logs failures.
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
        adLoader.loadAds(new AdRequest.Builder().build(),cacheTime);
    }

    private void showNativeAd(Context context, UnifiedNativeAd nativeAd){
        UnifiedNativeAdCardView adView = inflateAdView(context, adContainer, R.layout.layout_native_ad_unified_small);
        adView.setNativeAd(nativeAd);
    }

    /**
     * Unlike the bookmark version, this also makes the container visible after adding an ad view.
     * It returns null when the context or container is null.
     */
    private UnifiedNativeAdCardView inflateAdView(Context context, ViewGroup container, int id){
        if(context==null || container==null){
            return null;
        }
        UnifiedNativeAdCardView view = (UnifiedNativeAdCardView) LayoutInflater.from(context).inflate(id, container, false);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        return view;
    }
}
