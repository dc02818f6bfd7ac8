/*
 * Runs the browser screen: a toolbar with a search and address box, a bottom navigation bar, and a
 * container that shows either the home and bookmark pager or the layout of the current browser
 * tab. The view model's tab manager calls back onCurrentChanged, onAdded and onRemoved, which swap
 * views inside browserContainer. The single BrowserWebClient is attached only to the current tab,
 * and its callbacks drive the progress bar, the address text, history writes and the video
 * download button. Parse results reach updateFabState, which sets the badge and opens the video
 * screens when a waiting dialog is closed. onPageCreated registers with EventBus and wires every
 * view, onDestroy undoes this, and onBackPressed steps through overlay, search focus, fullscreen
 * video, pager, previous tab and finally an exit prompt.
 */
package io.belnetia.mvvm.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.annotation.RootLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;

import com.StringDecoder;
import com.airbnb.lottie.LottieAnimationView;
import com.file.manager.activities.FileManagerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.core.ErrorReporter;
import com.net.FilterResult;
import com.net.RequestFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.belnetia.R;
import io.belnetia.app.MainActivity;
import io.belnetia.app.MainApplication;
import io.belnetia.common.ui.BadgeImageView;
import io.belnetia.common.ui.TabPagerHost;
import io.belnetia.common.ui.TabSwitcherButton;
import io.belnetia.common.util.AdBlocker;
import io.belnetia.common.util.AppLauncher;
import io.belnetia.common.util.CacheDirUtils;
import io.belnetia.common.util.CommonUtils;
import io.belnetia.common.util.FeatureFlags;
import io.belnetia.common.util.IntentLauncher;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.util.SocialLinkSeeder;
import io.belnetia.common.util.ToolbarHelper;
import io.belnetia.common.util.UiUtils;
import io.belnetia.common.util.UrlUtils;
import io.belnetia.common.util.UserAgentHelper;
import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.analytics.EventLogger;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.cache.ImageRecord;
import io.belnetia.db.cache.PageRecord;
import io.belnetia.download.DownloadManager;
import io.belnetia.events.BooleanHolder;
import io.belnetia.events.EmptyMarker;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;
import io.belnetia.mvvm.viewmodel.AppViewModel;
import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.QueueManager;
import io.belnetia.pojo.WebViewListener;
import io.belnetia.engine.icon.SearchEngine;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The annotations tie this fragment to layout_browser and each InjectView field to a view id in
 * it, so those fields are used only from onPageCreated onward.
 */
@RootLayout(layout = R.layout.layout_browser)
public class BrowserFragment
        extends BaseViewModelFragment<AppViewModel>
        implements QueueManager.QueueListener {

    /**
     * Key used both for the URL in loadUrlFromBundle arguments and for the URL returned by the
     * bookmark drawer under request code 100.
     */
    public static final String EXTRA_URL = StringDecoder.decode(new byte[]{}, "");
    /**
     * Read once, when the class is initialized, through the application context, so
     * MainApplication must already hold its context at that moment; these titles label the two
     * pager pages.
     */
    public static final String[] tabTitles = MainApplication.getAppContext().getResources().getStringArray(R.array.home);

    @InjectView(id = R.id.iv_tabs)
    private TabSwitcherButton tabSwitcherButton;

    @InjectView(id = R.id.iv_download)
    private View downloadButton;

    @InjectView(id = R.id.iv_home)
    private View homeButton;

    @InjectView(id = R.id.iv_back)
    private ImageView backButton;

    @InjectView(id = R.id.iv_forward)
    private ImageView forwardButton;

    @InjectView(id = R.id.iv_accelerate_network)
    private LottieAnimationView accelerateAnimation;

    @InjectView(id = R.id.tv_exit)
    private TextView exitText;

    @InjectView(id = R.id.tv_cancel)
    private TextView cancelText;

    @InjectView(id = R.id.layout_exit)
    private View exitLayout;

    @InjectView(id = R.id.vw_ad)
    private UnifiedNativeAdCardView adCardView;

    @InjectView(id = R.id.layout_ad)
    private View adLayout;

    /**
     * Non-null only while the "waiting for videos" dialog is on screen; dismissProgressDialog uses
     * this to tell whether the user was waiting, and updateFabState then opens the results for
     * them.
     */
    private AlertDialog progressDialog;

    /**
     * Inflated from its ViewStub the first time a site tip is needed, then reused by switching
     * visibility.
     */
    private View browserOverlay;

    /**
     * Fullscreen view handed over by the web page; non-null means fullscreen mode is active, which
     * onBackPressed and onShowCustomView both check.
     */
    private View customView;

    /**
     * Set together with customView and cleared together with it in BrowserWebClient.onClose, where
     * it is told the fullscreen view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Set by the exit button; once true, the next back press that is not used up by an earlier
     * step goes to the base class instead of showing the exit prompt again.
     */
    private boolean exitRequested;

    /**
     * Home pager layout, inflated once; it is in browserContainer only while no tab is current.
     */
    private View contentView;

    private TabPagerHost tabController;

    /**
     * Loaded when the page is created, shown inside the exit prompt and destroyed in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * One listener shared by every tab; onCurrentChanged moves it from the old tab to the new one
     * so only the visible tab updates this screen.
     */
    private BrowserWebClient webClient = new BrowserWebClient();
    @InjectView(id = R.id.tb_toolbar)
    private Toolbar toolbar;

    @InjectView(id = R.id.wb_browser_container)
    private ViewGroup browserContainer;

    @InjectView(id = R.id.pb_loading_progress)
    private ProgressBar loadingProgress;

    @InjectView(id = R.id.fab_load_video_list)
    private FloatingActionButton loadVideoFab;

    @InjectView(id = R.id.iv_fab_badge)
    private BadgeImageView fabBadge;

    @InjectView(id = R.id.search)
    private SearchView searchView;

    @InjectView(id = R.id.iv_badge)
    private BadgeImageView badgeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Old platform versions keep favicons in the legacy icon database
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Opens the legacy icon database in a private app directory whose name comes from
            // StringDecoder.
            WebIconDatabase.getInstance().open(getContext().getDir(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE).getPath());
        }
    }

    @Override
    protected String getPageName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Only the current tab is paused; other tabs are left as they are.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        BrowserTab tab = getViewModel().getCurrentTab();
        if (tab != null) {
            tab.pause();
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        BrowserTab tab = getViewModel().getCurrentTab();
        if (tab != null) {
            tab.resume();
        }
    }

    /**
     * Releases the native ad and the view model and unregisters from EventBus, undoing the
     * register call in onPageCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        getViewModel().release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The value stored under EXTRA_URL is passed to loadUrl without any check.
     */
    public void loadUrlFromBundle(Bundle args) {
        loadUrl(args.getString(EXTRA_URL));
    }

    private void loadUrl(String url) {
        // When no more tabs can be opened, load into the current or the first tab
        if (getViewModel().getTabManager().isFull()) {
            BrowserTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                tab.loadUrl(url);
            } else {
                // A full manager is taken to hold at least one tab here; making it current fires
                // onCurrentChanged before the URL is loaded.
                BrowserTab t = getViewModel().getTabManager().getTabs().get(0);
                getViewModel().getTabManager().setCurrentTab(t);
                t.loadUrl(url);
            }
        } else {
            getViewModel().getTabManager().openTab(getActivity(), url);
        }
    }

    /**
     * Order matters: initNavigation sets this fragment as queue listener before initTabController
     * calls showMainContent, whose setCurrentTab(null) then reaches onCurrentChanged with both
     * tabs null and hides the bookmark and copy menu items.
     */
    @Override
    public void onPageCreated() {
        super.onPageCreated();
        EventBus.getDefault().register(this);
        initSearchAndMenu();
        initNavigation();
        initFabAndBadge();
        initTabController();
        loadNativeAd(getContext());
        // Tapping the dimmed backdrop and tapping cancel both just hide the exit prompt.
        exitLayout.setOnClickListener(v -> hideExitPrompt(v));
        cancelText.setOnClickListener(v -> onCancelExitClicked(v));
        exitText.setOnClickListener(v -> onExitConfirmClicked(v));
        tabSwitcherButton.setOnClickListener(v -> onTabsClicked(v));
        accelerateAnimation.setOnClickListener(v -> onAccelerateClicked(v));
    }

    private void hideExitPrompt(View v) {
        exitLayout.setVisibility(View.GONE);
    }

    private void onCancelExitClicked(View v) {
        exitLayout.setVisibility(View.GONE);
    }

    private void onExitConfirmClicked(View v) {
        // The flag is set before the activity's back press runs, so when that press reaches this
        // fragment's onBackPressed it is passed to the base class.
        this.exitRequested = true;
        ((MainActivity) getContext()).onBackPressed();
    }

    private void onTabsClicked(View v) {
        new TabsFragment().show(getHostActivity(), true);
    }

    private void onAccelerateClicked(View v) {
        // Clearing focus fires onSearchFocusChanged, which hides the keyboard and puts the address
        // text back before the page opens.
        searchView.clearFocus();
        new AccelerateFragment().show(getHostActivity(), true);
    }

    private void initTabController() {
        // Inflated without attaching to the container, because showMainContent and
        // onCurrentChanged add and remove it themselves.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_content, browserContainer, false);
        TabLayout tabLayout = contentView.findViewById(R.id.tabLayout);
        // Two pages with an offscreen limit of 2 keep both the home page and the bookmark page
        // alive while switching.
        tabController = new TabPagerHost.Builder()
                .setHost(this)
                .setContainer(contentView)
                .setContainerId(R.id.layout_content_container)
                .setPageCount(2)
                .setOffscreenPageLimit(2)
                .setTitles(tabTitles)
                .setTabLayout(tabLayout)
                .setProvider(position -> createTabFragment(position))
                .build();
        showMainContent();
    }

    /**
     * Position 0 gives the home page and 1 the bookmark page; any other position gives null, and
     * the pager is built with a page count of 2.
     */
    private static EasyFragment createTabFragment(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new BookmarkFragment();
        }
        return null;
    }


    private void showMainContent() {
        if (browserContainer.indexOfChild(contentView) != -1) {
            // Main content already on top, no need to switch
            return;
        }
        // Detach the current tab before the home content is shown
        getViewModel().getTabManager().setCurrentTab(null);
        // Index 0 places the home content beneath the container's other children, the same slot
        // onCurrentChanged uses for tab layouts.
        browserContainer.addView(contentView, 0);

        // With no tab, the address box is emptied and shows only the search engine icon on the
        // left, with no refresh or delete icon on the right.
        setUrlText(null);
        searchView.clearFocus();
        searchView.setCompoundDrawablesWithIntrinsicBounds(getSearchIconRes(), 0, 0, 0);
        loadingProgress.setVisibility(View.INVISIBLE);
        // The video button and its badge belong to a tab, so both are cleared on the home screen.
        loadVideoFab.setVisibility(View.GONE);
        fabBadge.setBadgeNumber(0);
    }

    private void initFabAndBadge() {
        // A tap shows the parsed videos, a long press opens the download task list instead.
        loadVideoFab.setOnClickListener(v -> onLoadVideoListClicked(v));
        loadVideoFab.setOnLongClickListener(v -> onLoadVideoListLongClicked(v));

        // Registers, through putProvider under a StringDecoder key, a callback that treats
        // incoming results as fresh ones, so the button is highlighted.
        putProvider(StringDecoder.decode(new byte[]{}, ""), (FilterResult[] filterResults) -> onVideoListUpdated(filterResults));

        fabBadge.setBadgeColor(getResources().getColor(R.color.colorPrimary));
        fabBadge.setStrokeWidth(UiUtils.dpToPx(getContext(), 1));
        fabBadge.setStrokeColor(Color.WHITE);
        fabBadge.setBadgeDrawablePadding(UiUtils.dpToPx(getContext(), 4));
    }

    private void onLoadVideoListClicked(View v) {
        showVideoResults();
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
    }

    private boolean onLoadVideoListLongClicked(View v) {
        openDownloadManager();
        return true;
    }

    private void onVideoListUpdated(FilterResult[] results) {
        updateFabState(results, true);
    }

    /**
     * Counts the videos found and sets the button and badge. One result counts its tracks, so one
     * result with 3 tracks shows 3; 4 results show 4; null or an empty array shows 0. With ready
     * set, a positive count also highlights the button's parent, which is cast to
     * FloatingRelativeLayout.
     */
    private void updateFabState(FilterResult[] results, boolean ready) {
        int resultCount = 0;
        if (results != null) {
            if (results.length == 1) {
                resultCount = results[0].tracks.size();
            } else {
                resultCount = results.length;
            }
        }
        fabBadge.setBadgeNumber(resultCount);

        if (resultCount > 0) {
            loadVideoFab.setVisibility(View.VISIBLE);
            loadVideoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
            loadVideoFab.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
            if (ready) {
                FloatingRelativeLayout parent = (FloatingRelativeLayout) loadVideoFab.getParent();
                parent.highlight();
            }
        } else {
            // With nothing found and a tab present, a finished parse gets the refresh icon, since
            // tapping then starts a new parse in showVideoResults; otherwise the download icon
            // stays. Both use the gray tint. With no tab the icon is not changed.
            BrowserTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                if (tab.isParseFinished()) {
                    loadVideoFab.setImageResource(R.drawable.ic_refresh_white_24dp);
                } else {
                    loadVideoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
                }
                loadVideoFab.setBackgroundTintList(getResources().getColorStateList(R.color.color_9c9c9c));
            }
        }

        // If the user was waiting in the progress dialog and videos have now been found, the
        // results open right away without another tap.
        boolean dismissed = dismissProgressDialog();
        if (dismissed && resultCount > 0) {
            showVideoResults();
        }
    }

    /**
     * Skipped while the box has focus, because the focused box shows a delete icon for clearing
     * typed text. Otherwise the right icon is delete while loading and refresh once done, and the
     * left icon is removed.
     */
    private void updateSearchIcon(boolean inProgress) {
        if (!searchView.hasFocus()) {
            searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    inProgress ?
                            R.drawable.ic_action_delete : R.drawable.ic_action_refresh, 0);
        }
    }

    private void initNavigation() {
        // This fragment receives tab changes, additions and removals from the manager; the size
        // listener keeps the tab count on the switcher button up to date.
        getViewModel().getTabManager().setQueueListener(this);
        getViewModel().getTabManager().setSizeListener(new QueueManager.SizeListener() {
            @Override
            public void onSizeChanged(int size) {
                tabSwitcherButton.setCount(size);
            }

            @Override
            public void onFull() {
                Snackbar.make(getView(),
                        StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
            }
        });
        homeButton.setOnClickListener(v -> onHomeClicked(v));
        backButton.setOnClickListener(v -> onBackClicked(v));
        forwardButton.setOnClickListener(v -> onForwardClicked(v));
        downloadButton.setOnClickListener(v -> onDownloadClicked(v));
        // The download button's inner icon view is looked up and set by hand.
        ImageView icon = downloadButton.findViewById(R.id.iv_icon);
        icon.setImageResource(R.drawable.ic_cloud_download_black_24dp);
        // Called before any tab exists, so back and forward start disabled and gray.
        updateNavButtons();

        // Reads the current download task once on an io thread and delivers it on the main thread;
        // nothing is emitted when there is no task or reading fails.
        Observable.create(emitter -> {
            emitDownloadTask(emitter);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(task -> onDownloadTaskReady(task));

        // Live download updates under a StringDecoder key; runAt disposes this subscription at
        // ON_DESTROY so no update arrives after the fragment is gone.
        runAt(ON_DESTROY, DownloadManager.subscribe(StringDecoder.decode(new byte[]{}, ""), task -> onDownloadTaskReady(task)), io.reactivex.disposables.Disposable::dispose);
    }

    private void onHomeClicked(View v) {
        showMainContent();
    }

    private void onBackClicked(View v) {
        BrowserTab tab = getViewModel().getCurrentTab();
        // Does nothing without a tab or without history to go back to; forward below follows the
        // same rule.
        if (tab != null && tab.getWebView().canGoBack()) {
            tab.getWebView().goBack();
        }
    }

    private void onForwardClicked(View v) {
        BrowserTab tab = getViewModel().getCurrentTab();
        if (tab != null && tab.getWebView().canGoForward()) {
            tab.getWebView().goForward();
        }
    }

    private void onDownloadClicked(View v) {
        openDownloadManager();
    }


    /**
     * Exceptions are only printed, and onComplete runs in every case, so the stream always ends.
     */
    private static void emitDownloadTask(ObservableEmitter emitter) {
        try {
            cn.uc.android.library.easydownload.c.a_2 task = DownloadManager.getInstance().getTaskInfo();
            if (task != null) {
                emitter.onNext(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        emitter.onComplete();
    }

    private void onDownloadTaskReady(Object o) {
        // The object is cast to the download task type. The hop to the UI thread covers updates
        // from DownloadManager.subscribe, whose delivery thread is not set in this class.
        cn.uc.android.library.easydownload.c.a_2 task = (cn.uc.android.library.easydownload.c.a_2) o;
        runOnUiThread(() -> showDownloadProgress(task));
    }

    private void showDownloadProgress(cn.uc.android.library.easydownload.c.a_2 task) {
        updateBadgeCount(task);
    }

    private void initSearchAndMenu() {
        badgeView.setStrokeWidth(UiUtils.dpToPx(getContext(), 1));
        badgeView.setStrokeColor(Color.WHITE);
        badgeView.setBadgeDrawablePadding(UiUtils.dpToPx(getContext(), 4));

        // The listener gets the position of the tapped compound drawable; onSearchDrawableClicked
        // handles 2 as the right icon and 0 as the left one, matching the drawables this class
        // sets.
        searchView.setOnRightDrawableClickListener((view, index) -> onSearchDrawableClicked(view, index));

        io.belnetia.suggest.SuggestionAdapter adapter = new io.belnetia.suggest.SuggestionAdapter(getContext());

        searchView.setOnItemClickListener((parent, view, position, id) -> onSuggestionClicked(parent, view, position, id));

        searchView.setAdapter(adapter);
        searchView.setOnFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        searchView.setOnEditorActionListener((view, actionId, event) -> onSearchEditorAction(view, actionId, event));

        ToolbarHelper.setupMenu(toolbar, R.menu.menu_browser_action, item -> onMenuItemSelected(item));
        // The ad block item's check mark starts from the blocker's stored state.
        toolbar.getMenu().findItem(R.id.mi_ad_block).setChecked(AdBlocker.getInstance().isEnabled());
        // Bookmarking and copying need a page, so both items stay hidden until onCurrentChanged
        // gets a tab.
        toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(false);
        toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(false);
        // The acceleration animation is made visible only on API 21 and above; below that it keeps
        // whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            accelerateAnimation.setVisibility(View.VISIBLE);
        }
    }

    private void onSearchDrawableClicked(View view, int index) {
        // While focused the right icon is delete, so it clears the typed text; unfocused it is
        // refresh or delete, and both reload the current tab and then drop focus.
        if (index == 2) {
            if (view.hasFocus()) {
                setUrlText("");
            } else {
                BrowserTab t = getViewModel().getCurrentTab();
                if (t != null) {
                    t.refresh();
                }
                searchView.clearFocus();
            }
        } else if (index == 0) {
            // The left icon opens a single choice list of search engines with the current one
            // checked.
            new AlertDialog.Builder(getActivity())
                    .setTitle(StringDecoder.decode(new byte[]{}, ""))
                    .setSingleChoiceItems(new io.belnetia.suggest.EngineAdapter(getViewModel().getSearchEngines()), getViewModel().getSearchEngineIndex(getContext()), (di, which) -> onEngineSelected(di, which))
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    private void onEngineSelected(DialogInterface dialog, int which) {
        // The engine is saved through the view model and its icon replaces the left drawable at
        // once.
        SearchEngine engine = getViewModel().getSearchEngines().get(which);
        getViewModel().setSearchEngine(getContext(), engine);
        searchView.setCompoundDrawablesWithIntrinsicBounds(engine.getIconRes(), 0, 0, 0);
        dialog.dismiss();
    }

    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        // Reads the suggestion's URL line; if it starts with a prefix from StringDecoder, the
        // title line is used instead, as long as the title is not empty.
        String value = ((TextView) view.findViewById(R.id.tv_url)).getText().toString();
        if (value == null || value.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
            CharSequence title = ((TextView) view.findViewById(R.id.tv_title)).getText();
            if (!TextUtils.isEmpty(title)) {
                value = title.toString();
            }
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }

        searchView.setText(value);
        io.belnetia.common.util.UiUtils.hideKeyboard(getActivity());
        // The text is read back from the box, so the search uses exactly what is displayed.
        searchOrLoad(searchView.getText().toString());
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        BrowserTab tab = getViewModel().getCurrentTab();
        if (hasFocus) {
            // On focus the right icon becomes delete; the engine icon stays on the left only when
            // no tab is open.
            searchView.setCompoundDrawablesWithIntrinsicBounds((tab == null) ? getSearchIconRes() : 0, 0, R.drawable.ic_action_delete, 0);
        } else {
            // On losing focus with a tab, the tab's URL and loading icon return and any typed text
            // is dropped.
            if (tab != null) {
                updateSearchIcon(tab.isLoading());
                setUrlText(tab.getUrl());
            } else {
                searchView.setCompoundDrawablesWithIntrinsicBounds(getSearchIconRes(), 0, 0, 0);
            }
        }

        if (!hasFocus) {
            io.belnetia.common.util.UiUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Go, search, send, done and next all submit the box text and consume the action.
     */
    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_NEXT: {
                searchView.dismissDropDown();
                io.belnetia.common.util.UiUtils.hideKeyboard(getActivity());
                searchOrLoad(searchView.getText().toString());
                return true;
            }
            default: {
                // Other actions submit only on an Enter key down, so the matching key up does not
                // submit a second time; anything else is passed on by returning false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchView.dismissDropDown();
                    io.belnetia.common.util.UiUtils.hideKeyboard(getActivity());
                    searchOrLoad(searchView.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Every branch returns true, so each item is treated as handled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_bookmark:
                BookmarkDrawerFragment bdf = new BookmarkDrawerFragment();
                // Request code 100 brings the chosen bookmark's URL back into onActivityResult.
                bdf.setTargetFragment(this, 100);
                bdf.show(getHostActivity(), true);
                break;
            case R.id.mi_add_bookmark:
                BrowserTab tab = getViewModel().getCurrentTab();
                if (tab == null) {
                    return true;
                }
                String url = tab.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // HttpUrl.parse returns null for anything that is not an http or https URL, so
                    // only such pages are bookmarked.
                    HttpUrl okUrl = HttpUrl.parse(url);
                    if (okUrl == null) {
                        return true;
                    }

                    // The insert runs on an io thread and the host is logged when it completes;
                    // the snackbar below appears right away, before the insert has finished.
                    io.reactivex.Completable.fromAction(() -> saveBookmark(url, tab))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(() -> logBookmarkAdded(okUrl));
                    Snackbar.make(getView(),
                            StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.mi_copy_link:
                BrowserTab t = getViewModel().getCurrentTab();
                if (t == null) {
                    return true;
                }

                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(StringDecoder.decode(new byte[]{}, ""));
                // The clip has an empty label and the tab's raw URL as text.
                cm.setPrimaryClip(ClipData.newPlainText("", t.getUrl()));
                Snackbar.make(getView(), StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
                break;
            case R.id.mi_update:
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), new String[0]);
                AppLauncher.openAppStore(getContext(), getContext().getPackageName());
                break;
            case R.id.mi_about:
                new AboutFragment().show(getHostActivity(), true);
                break;
            case R.id.mi_download_path:
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
                // Request code 101 is matched in onActivityResult, where a returned non-empty path
                // becomes the download directory.
                FileManagerActivity.a(this, CacheDirUtils.getDownloadDir().getAbsolutePath(), true, 101);
                break;
            case R.id.mi_download_manager:
                new DownloadTaskFragment().show(getHostActivity(), true);
                break;
            case R.id.mi_ad_block:
                // The check mark is flipped first, and the new state is both stored in AdBlocker
                // and logged.
                item.setChecked(!item.isChecked());
                AdBlocker.getInstance().setEnabled(getContext(), item.isChecked());
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), String.valueOf(item.isChecked()));
                break;
        }

        return true;
    }


    /**
     * Called on an io thread; stores the URL, title and favicon as a PageRecord through imageDao.
     */
    private void saveBookmark(String url, BrowserTab tab) {
        AppDatabase.getInstance(getContext()).imageDao().insert(new PageRecord(
                url, tab.getTitle(), tab.getFavicon()
        ));
    }

    private static void logBookmarkAdded(HttpUrl okUrl) {
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), okUrl.host());
    }

    /**
     * Delivered on the main thread by EventBus. Only when acceleration is reported off and the
     * free quota is used up is the user offered a rewarded ad for more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkAccelerationEnabled(BooleanHolder holder) {
        if (!holder.enabled && ProxyManager.getInstance().isQuotaUsedUp()) {
            CommonUtils.showAlertDialog(getContext(),
                    getString(R.string.network_acceleration),
                    getString(R.string.run_out_of_free_data),
                    (di, which) -> onAccelerateConfirmed(di, which),
                    (di, which) -> onAccelerateCancelled(di, which));
        }
    }

    private void onAccelerateConfirmed(DialogInterface di, int which) {
        RewardedAdManager rewardedAd = RewardedAdManager.getInstance();
        // A new listener is set for each offer; its rewarded flag records whether the reward
        // callback came before the ad was closed.
        rewardedAd.setListener(new RewardedAdManager.RewardedAdAdapter() {

            private boolean rewarded;


            @Override
            public void onRewarded(RewardItem item) {
                rewarded = true;
            }

            @Override
            public void onClosed() {
                if (rewarded) {
                    EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""));
                    // A finished ad resets the used count to 0 and offers to open the acceleration
                    // page again.
                    ProxyManager.getInstance().setUsedCount(0);
                    CommonUtils.showAlertDialog(BrowserFragment.this.getContext(),
                            BrowserFragment.this.getString(R.string.bonus),
                            BrowserFragment.this.getString(R.string.bonus_rewarded),
                            (dialog, button) -> onRetryAccelerate(dialog, button),
                            (dialog, button) -> onBonusCancelled(dialog, button)
                    );
                } else {
                    EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""));
                    CommonUtils.showAlertDialog(BrowserFragment.this.getContext(),
                            BrowserFragment.this.getString(R.string.bonus),
                            BrowserFragment.this.getString(R.string.not_finish_ad_video),
                            (dialog, button) -> onIncompleteConfirmed(dialog, button),
                            (dialog, button) -> onIncompleteCancelled(dialog, button)
                    );
                }
            }

            private void onRetryAccelerate(DialogInterface dialog, int button) {
                dialog.cancel();
                // Avoids stacking a second acceleration page when one is already on top of the
                // page stack.
                if (!(BrowserFragment.this.getPageStack().getTop() instanceof AccelerateFragment)) {
                    new AccelerateFragment().show(BrowserFragment.this.getHostActivity(), true);
                }
            }

            private void onIncompleteConfirmed(DialogInterface dialog, int button) {
                dialog.cancel();
            }

            private void onIncompleteCancelled(DialogInterface dialog, int button) {
                dialog.cancel();
            }

            private void onBonusCancelled(DialogInterface dialog, int button) {
            }
        });
        // The listener is set before the ad is shown so every callback of this showing reaches it;
        // the quota dialog is then cancelled.
        rewardedAd.showAd();

        di.cancel();
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    private static void onAccelerateCancelled(DialogInterface dialog, int which) {
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Icon of the search engine currently chosen in the view model.
     */
    private int getSearchIconRes() {
        return getViewModel().getSearchEngine(getContext()).getIconRes();
    }

    /**
     * With no tab both buttons are disabled and tinted with 0xFFdddddd; with a tab each one
     * follows its web view's history, so a tab that can go back but not forward gets an active
     * back and a gray forward.
     */
    private void updateNavButtons() {
        BrowserTab t = getViewModel().getCurrentTab();
        if (t == null) {
            backButton.setEnabled(false);
            backButton.setColorFilter(0xFFdddddd, PorterDuff.Mode.SRC_ATOP);
            forwardButton.setEnabled(false);
            forwardButton.setColorFilter(0xFFdddddd, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (t.getWebView().canGoBack()) {
                backButton.setEnabled(true);
                backButton.clearColorFilter();
            } else {
                backButton.setEnabled(false);
                backButton.setColorFilter(0xFFdddddd, PorterDuff.Mode.SRC_ATOP);
            }

            if (t.getWebView().canGoForward()) {
                forwardButton.setEnabled(true);
                forwardButton.clearColorFilter();
            } else {
                forwardButton.setEnabled(false);
                forwardButton.setColorFilter(0xFFdddddd, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private void openDownloadManager() {
        new DownloadTaskFragment().show(getHostActivity(), true);
    }

    private void updateBadgeCount(cn.uc.android.library.easydownload.c.a_2 task) {
        // The badge shows field d minus field c of the task.
        int badgeCount = task.d - task.c;
        badgeView.setBadgeNumber(badgeCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // A bookmark chosen in the drawer goes through loadUrl, so it opens in a new
                    // tab unless the manager is full.
                    loadUrl(data.getStringExtra(EXTRA_URL));
                    break;
                case 101:
                    String path = data.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
                    if (!TextUtils.isEmpty(path)) {
                        CacheDirUtils.setDownloadDir(path);
                        Toast.makeText(getContext(), getString(R.string.video_download_path, new Object[]{path}), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Empty input does nothing. The query is logged after ErrorReporter.truncate with a limit of
     * 100, and one exact StringDecoder text opens the acceleration domain page instead of a
     * search.
     */
    private void searchOrLoad(String textSearch) {
        if (textSearch.isEmpty()) {
            return;
        }

        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.truncate(textSearch, 100));

        if (textSearch.equals(StringDecoder.decode(new byte[]{}, ""))) {
            new AccelerateDomainFragment().show(getHostActivity(), true);
            return;
        }

        // The engine's search URL plus a StringDecoder suffix is given to UrlUtils.toUrl, which
        // decides whether the trimmed text is loaded as an address or searched with this prefix.
        String queryUrl = getViewModel().getSearchEngine(getContext()).getSearchUrl() + StringDecoder.decode(new byte[]{}, "");
        BrowserTab tab = getViewModel().getCurrentTab();
        String textUrl = textSearch.trim();
        textUrl = UrlUtils.toUrl(textUrl, true, queryUrl);
        if (tab != null) {
            // Stopping the old load first keeps it from running alongside the new one; moving
            // focus to the web view takes it off the box, which brings back the tab's icons.
            tab.getWebView().stopLoading();
            tab.loadUrl(textUrl);
            tab.getWebView().requestFocus();
        } else {
            // openTab may return null, so focus is requested only on a tab that was really opened.
            tab = getViewModel().getTabManager().openTab(getActivity(), textUrl);
            if (tab != null) {
                tab.getWebView().requestFocus();
            }
        }
    }

    /**
     * Each back press is used by the first step that applies: close the site tip, leave the search
     * box, leave fullscreen video, let the home page handle it or return to page 0, switch to the
     * previous tab. Otherwise the exit prompt is toggled. On home page 0 with one press the prompt
     * appears with the ad, and a second press hides it.
     */
    @Override
    public boolean onBackPressed() {
        if (browserOverlay != null && browserOverlay.getVisibility() == View.VISIBLE) {
            BrowserTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                // Clearing the tip site keeps the overlay from coming back when this tab is shown
                // again, though it is not stored as seen.
                tab.setTipSite(null);
            }
            browserOverlay.setVisibility(View.GONE);
            return true;
        }

        BrowserTab tab = getViewModel().getCurrentTab();
        if (tab != null) {

            if (searchView.hasFocus()) {
                // Moving focus to the web view drops it from the search box, which hides the
                // keyboard and restores the address.
                tab.getWebView().requestFocus();
                return true;
            }

            if (customView != null) {
                // Fullscreen video is closed through the same path the web page uses.
                webClient.onClose();
                return true;
            }

        } else if (tabController != null) {
            if (tabController.getCurrentFragment().onBackPressed()) {
                return true;
            }

            if (tabController.getCurrentIndex() != 0) {
                tabController.selectPage(0, true);
                return true;
            }
        }

        if (getViewModel().getTabManager().hasPrevious()) {
            getViewModel().getTabManager().switchToPrevious();
            return true;
        }

        // Only after the exit button has set the flag does the base class get the press.
        if (exitRequested) {
            return super.onBackPressed();
        }

        if (exitLayout.getVisibility() != View.VISIBLE) {
            exitLayout.setVisibility(View.VISIBLE);
            // Shows the preloaded ad inside the prompt, or hides the ad area if none has loaded
            // yet.
            showNativeAd(nativeAd);
        } else {
            exitLayout.setVisibility(View.GONE);
        }

        return true;
    }

    private void showProgressDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_progress_bar, null, false);

        progressDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

        progressDialog.show();
        view.findViewById(R.id.btn_i_will_wait).setOnClickListener(v -> onProgressWaitClicked(v));
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
    }

    private void onProgressWaitClicked(View v) {
        dismissProgressDialog();
    }

    /**
     * Returns true only if a dialog was actually closed; updateFabState uses this to open results
     * for a user who was waiting.
     */
    private boolean dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            return true;
        }
        return false;
    }

    private void showVideoResults() {
        // Tells the download manager the video list has been opened.
        DownloadManager.getInstance().setVideoListOpened(true);

        BrowserTab tab = getViewModel().getCurrentTab();
        FilterResult[] results = tab.getResults();
        if (results != null && results.length != 0) {
            Bundle args = new Bundle();
            // One result that is not marked multiple opens the detail page; several results, or
            // one marked multiple, open the list.
            if (results.length == 1 && !results[0].multiple) {
                args.putParcelable(StringDecoder.decode(new byte[]{}, ""), results[0]);
                VideoInfoFragment fragment = new VideoInfoFragment();
                fragment.setArguments(args);
                fragment.show(getHostActivity(), true);
            } else {
                args.putParcelableArray(StringDecoder.decode(new byte[]{}, ""), results);
                VideoListFragment fragment = new VideoListFragment();
                fragment.setArguments(args);
                fragment.show(getHostActivity(), true);
            }
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
        } else {
            // Parsing ended without results, so start it again before waiting
            if (tab.isParseFinished() || tab.isParseFailed()) {
                reparse(tab.getUrl());
            }
            showProgressDialog();
        }
    }

    /**
     * Preferences are keyed by site: true means the user already pressed "got it" there, and then
     * nothing is shown. Otherwise the site is stored on the tab and the overlay is shown, inflated
     * on first use.
     */
    private void showOverlayIfNeeded(String site) {
        SharedPreferences preferences = getContext().getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        if (preferences.getBoolean(site, false)) {
            return;
        }
        getViewModel().getCurrentTab().setTipSite(site);
        if (browserOverlay != null) {
            browserOverlay.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) findView(R.id.layout_browser_overlay_stub);
            browserOverlay = stub.inflate().findViewById(R.id.layout_browser_overlay);
            // The overlay consumes every touch so the page beneath cannot be used while it is
            // shown.
            browserOverlay.setOnTouchListener((v, event) -> consumeTouch(v, event));
            browserOverlay.findViewById(R.id.btn_got_it).setOnClickListener(v -> onOverlayGotItClicked(preferences, v));
        }
    }

    /**
     * Records the tab's tip site as seen so the overlay never returns for that site, and clears it
     * on the tab.
     */
    private void onOverlayGotItClicked(SharedPreferences preferences, View v) {
        if (browserOverlay != null) {
            browserOverlay.setVisibility(View.GONE);
            BrowserTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                String site = tab.getTipSite();
                if (site != null) {
                    tab.setTipSite(null);
                    preferences.edit().putBoolean(site, true).apply();
                }
            }
        }
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * A null old tab means the home content was showing, so that is what gets removed. The new
     * tab's layout takes index 0, and the web listener moves to it.
     */
    @Override
    public void onCurrentChanged(BrowserTab oldTab, BrowserTab newTab) {
        if (oldTab != null) {
            oldTab.setWebViewListener(null);
            browserContainer.removeView(oldTab.getLayout());
        } else {
            browserContainer.removeView(contentView);
        }

        if (newTab != null) {
            browserContainer.addView(newTab.getLayout(), 0);
            setUrlText(newTab.getUrl());
            searchView.clearFocus();
            updateSearchIcon(newTab.isLoading());
            newTab.getWebView().requestFocus();
            newTab.setWebViewListener(webClient);

            // Parse states other than 0 and 2 show the button and rebuild it from the tab's saved
            // results without highlighting; 0 and 2 hide it and clear the badge.
            int status = newTab.getParseState();
            if (status != 0 && status != 2) {
                loadVideoFab.setVisibility(View.VISIBLE);
                updateFabState(newTab.getResults(), false);
            } else {
                loadVideoFab.setVisibility(View.GONE);
                fabBadge.setBadgeNumber(0);
            }

            toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(true);
            toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(true);
            // A tab with a pending tip site gets the overlay back, unless the site was already
            // marked seen; otherwise a visible overlay is hidden.
            String site = newTab.getTipSite();
            if (site != null) {
                showOverlayIfNeeded(site);
            } else {
                if (browserOverlay != null && browserOverlay.getVisibility() == View.VISIBLE) {
                    browserOverlay.setVisibility(View.GONE);
                }
            }
        } else {
            // With no tab, bookmarking and copying are hidden again and any overlay is closed.
            toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(false);
            toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(false);
            if (browserOverlay != null && browserOverlay.getVisibility() == View.VISIBLE) {
                browserOverlay.setVisibility(View.GONE);
            }
        }

        updateNavButtons();
    }

    @Override
    public void onRemoved(BrowserTab tab) {
        // Returns to the home content only once the last tab is removed.
        if (getViewModel().getTabManager().getTabs().isEmpty()) {
            showMainContent();
        }
    }

    @Override
    public void onAdded(BrowserTab tab) {
        // onTabChanged does nothing, so an added tab is simply started.
        onTabChanged(tab);
        tab.start();
    }

    private void onTabChanged(BrowserTab tab) {
    }

    @Override
    public boolean coversPageBelow() {
        return false;
    }

    private void setUrlText(String url) {
        // The URL passes through UserAgentHelper.stripId before it is shown.
        searchView.setText(UserAgentHelper.stripId(getContext(), url));
    }

    /**
     * Called when a page icon arrives; only http or https URLs that HttpUrl.parse accepts are
     * written, on an io thread, through SocialLinkSeeder.insertLink.
     */
    private void saveHistory(String url, String title, Bitmap icon) {
        if (!TextUtils.isEmpty(url)) {
            HttpUrl okUrl = HttpUrl.parse(url);
            if (okUrl == null) {
                return;
            }

            io.reactivex.Completable.fromAction(() -> insertHistory(url, title, icon))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe();
        }
    }

    private void insertHistory(String url, String title, Bitmap icon) {
        ImageRecord record = new ImageRecord(url, title, icon);
        SocialLinkSeeder.insertLink(getContext(), record);
    }

    /**
     * Called when a page finishes; the same URL check applies, but the record goes to
     * SocialLinkSeeder.cacheUrlEntry.
     */
    private void refreshHistory(String url, String title, Bitmap icon) {
        if (!TextUtils.isEmpty(url)) {

            HttpUrl okUrl = HttpUrl.parse(url);
            if (okUrl == null) {
                return;
            }

            io.reactivex.Completable.fromAction(() -> updateHistory(url, title, icon))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe();
        }
    }

    private void updateHistory(String url, String title, Bitmap icon) {
        ImageRecord record = new ImageRecord(url, title, icon);
        SocialLinkSeeder.cacheUrlEntry(getContext(), record);
    }

    /**
     * Resets the view model's parser and parses the URL again on the current tab; results come
     * back through onResults or onError.
     */
    private void reparse(String url) {
        getViewModel().resetParser();
        getViewModel().getCurrentTab().parse(url);
    }

    public void loadNativeAd(Context context) {
        // Skipped entirely when the banner flag is off, which leaves nativeAd null and the exit
        // prompt without an ad.
        if (!FeatureFlags.isBannerEnabled()) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id));
        builder.forUnifiedNativeAd(ad -> setNativeAd(ad));
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""));
            }
        }).build();
        AdRequest request = new AdRequest.Builder().build();
        // Asks for one ad; success stores it for the exit prompt, failure only writes a log line.
        adLoader.loadAds(request, 1);
    }

    private void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
    }

    /**
     * A null ad hides the ad area instead of showing an empty card.
     */
    public void showNativeAd(UnifiedNativeAd ad) {
        if (ad != null) {
            adLayout.setVisibility(View.VISIBLE);
            adCardView.setNativeAd(ad);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Receives the current tab's web events and turns them into changes to this screen;
     * onCurrentChanged attaches it to one tab at a time.
     */
    private class BrowserWebClient implements WebViewListener {
        /**
         * Set once and never reset in this class, so the network prompt appears at most once per
         * fragment.
         */
        private boolean networkDialogShown;
        private CustomViewContainer customViewContainer;
        /**
         * Last download prompt; a new request is ignored while it is still showing.
         */
        private AlertDialog dialog;
        /**
         * Fills the whole window, used for both the fullscreen container and the web page's view
         * inside it.
         */
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        @Override
        public void onReceivedError(final WebView webView, WebResourceRequest webResourceRequest, int errorCode, CharSequence description) {
            // Only connection and timeout errors count. The prompt is skipped if it was already
            // shown, if the proxy is running, or if the used count is above the free limit; with a
            // limit of 5, a count of 5 still shows it and 6 does not.
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                if (networkDialogShown) {
                    return;
                }
                if (ProxyManager.getInstance().isRunning()) {
                    return;
                }
                if (ProxyManager.getInstance().getUsedCount() > ProxyManager.getInstance().getFreeLimit()) {
                    return;
                }
                networkDialogShown = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
                builder.setTitle(MainApplication.getAppContext().getResources().getString(R.string.network_acceleration)).setMessage(MainApplication.getAppContext().getResources().getString(R.string.home_networkopen_tips)).setCancelable(false).setPositiveButton(webView.getResources().getString(R.string.absolutely_yes), (dialog12, which) -> onRetryAccelerate(dialog12, which)).setNegativeButton(webView.getResources().getString(R.string.no), (dialog1, which) -> onAccelerateCancelled(dialog1, which));
                builder.show();
            }
        }

        private void onRetryAccelerate(DialogInterface di, int which) {
            new AccelerateFragment().show(getHostActivity(), true);
        }

        private void onAccelerateCancelled(DialogInterface dialog, int which) {
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Landscape, hidden toolbar and hidden tab layout are set before the check, so they
            // also apply when a second fullscreen view is refused.
            UiUtils.setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            toolbar.setVisibility(View.GONE);
            getViewModel().getCurrentTab().getLayout().setVisibility(View.GONE);

            // Only one fullscreen view at a time: a new one is refused at once through its
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The container goes on the window's decor view so it covers the toolbar and
            // navigation; its black background and touch handling hide everything beneath.
            FrameLayout window = (FrameLayout) getActivity().getWindow().getDecorView();
            customViewContainer = new CustomViewContainer(getContext());
            customViewContainer.addView(view, layoutParams);
            window.addView(customViewContainer, layoutParams);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onClose() {
            // Without a fullscreen view there is nothing to undo.
            if (customView == null) {
                return;
            }
            // Sets portrait rather than any earlier orientation, then removes the views before the
            // web page's callback is told fullscreen ended.
            UiUtils.setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            toolbar.setVisibility(View.VISIBLE);

            customView.setVisibility(View.GONE);
            FrameLayout window = (FrameLayout) getActivity().getWindow().getDecorView();
            customViewContainer.removeView(customView);
            window.removeView(customViewContainer);
            customViewContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            getViewModel().getCurrentTab().getLayout().setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Posts an EmptyMarker to EventBus, notifying every subscriber of that type.
            EventBus.getDefault().post(new EmptyMarker());
        }

        @Override
        public void onPageIconReceived(WebView view, Bitmap icon) {
            BrowserTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                // Saves the current tab's stored URL, title and favicon; the icon argument itself
                // is not used.
                saveHistory(tab.getUrl(), tab.getTitle(), tab.getFavicon());
            }
            EventBus.getDefault().post(new EmptyMarker());
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            loadingProgress.setProgress(progress);
            // 100 means done and shows refresh, any lower value shows delete.
            if (progress == 100) {
                updateSearchIcon(false);
            } else {
                updateSearchIcon(true);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A local response for the URL comes first, then an empty response for blocked ads;
            // null lets the WebView load the request itself.
            WebResourceResponse response = UrlUtils.getLocalResponse(view.getContext(), url);
            if (response != null) {
                return response;
            }
            if (AdBlocker.getInstance().shouldBlock(url)) {
                return AdBlocker.getInstance().getEmptyResponse();
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // URLs with the StringDecoder prefix have it cut off, and the rest opens as a child
            // tab of the current one, or in the current tab if the manager is full; returning true
            // stops the WebView from loading the original.
            if (url.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                String videoUrl = url.substring(StringDecoder.decode(new byte[]{}, "").length(), url.length());
                QueueManager manager = getViewModel().getTabManager();
                if (manager.isFull()) {
                    BrowserTab t = getViewModel().getCurrentTab();
                    if (t != null) {
                        t.loadUrl(videoUrl);
                    }
                } else {
                    manager.openChildTab(getActivity(), videoUrl, getViewModel().getCurrentTab());
                }
                return true;
            }

            // If IntentLauncher reports that it handled the URL, or the ad blocker blocks it, the
            // WebView does not load it; false lets loading continue.
            if (IntentLauncher.openUrl(getActivity(), url)) {
                return true;
            }

            if (AdBlocker.getInstance().shouldBlock(url)) {
                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            loadingProgress.setVisibility(View.VISIBLE);
            setUrlText(url);
            loadVideoFab.setVisibility(View.GONE);
            loadVideoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
            loadVideoFab.setBackgroundTintList(getResources().getColorStateList(R.color.color_9c9c9c));
            fabBadge.setBadgeNumber(0);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            loadingProgress.setVisibility(View.GONE);
            BrowserTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                refreshHistory(tab.getUrl(), tab.getTitle(), tab.getFavicon());
                updateFabState(tab.getResults(), false);
            }
        }

        @Override
        public void onUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            setUrlText(url);
            updateNavButtons();
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));

            BrowserTab tab = getViewModel().getCurrentTab();
            // A new navigation always parses again; a reload parses again only when the tab has no
            // results, so existing results stay.
            if (!isReload || tab.getResults() == null) {
                reparse(url);
            }

            // When the view model finds a query in the URL, a script string is built from
            // StringDecoder pieces around it and run in the current tab.
            String query = getViewModel().extractQuery(url);
            if (query != null) {
                String fakeUrl = StringDecoder.decode(new byte[]{}, "") + query + StringDecoder.decode(new byte[]{}, "");
                getViewModel().getCurrentTab().runScript(fakeUrl);
            }
        }

        @Override
        public void onPageReady(String url, RequestFilter filter, boolean supported) {
            fabBadge.setBadgeNumber(0);
            // An ignored filter hides the button; otherwise it is shown with the download icon,
            // and the badge starts at 0 until results arrive.
            if (filter.isIgnored()) {
                loadVideoFab.setVisibility(View.GONE);
            } else {
                loadVideoFab.setVisibility(View.VISIBLE);
            }
            loadVideoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
        }

        @Override
        public void onResults(String url, FilterResult[] filterResults, boolean pageReady) {
            // While attached to an activity, results update the button with highlighting; when
            // detached they are only logged, with a different event for pageReady true and false.
            if (BrowserFragment.this.getActivity() != null) {
                updateFabState(filterResults, true);
            } else {
                if (pageReady) {
                    EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.simplify(url));
                } else {
                    EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorReporter.simplify(url));
                }
            }
        }

        @Override
        public void onError(String url, Throwable throwable, boolean pageReady) {
            // The waiting dialog is closed first so updateFabState does not open results; null
            // results then set 0 and the refresh or download icon.
            BrowserFragment.this.dismissProgressDialog();
            if (BrowserFragment.this.getActivity() != null) {
                updateFabState(null, false);
            }
        }

        @Override
        public void onDownloadDialog(String url, String result, String title) {
            // Only one prompt at a time; a request made while it is showing is dropped.
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), title);
            // The result string is read by Gson as a single FilterResult JSON object; confirming
            // hands it to DownloadRegistry with 0 as second argument.
            FilterResult filterResult = new Gson().fromJson(result, new TypeToken<FilterResult>() {
            }.getType());
            dialog = new AlertDialog.Builder(getContext())
                    .setPositiveButton(R.string.download, (di, which) -> onDownloadConfirmed(filterResult, di, which))
                    .setNegativeButton(R.string.cancel, (di, which) -> onDownloadDismissed(di, which))
                    .setMessage(R.string.download_fb_video_tip)
                    .create();
            dialog.show();
        }

        private void onDownloadConfirmed(FilterResult result, DialogInterface dialog, int which) {
            DownloadRegistry.getInstance().download(result, 0);
        }

        private void onDownloadDismissed(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        public void onBlockChecked(String url, boolean show) {
        }

        @Override
        public void onBlock(boolean show) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return false;
        }
    }

    /**
     * Black container that consumes every touch, so nothing under the fullscreen video reacts to
     * taps.
     */
    static class CustomViewContainer extends FrameLayout {

        public CustomViewContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
