/*
 * Shows the download list screen: a recycler of download tasks mixed with native ad rows, with
 * data and actions coming from DownloadViewModel. onPageCreated wires the toolbar, menu, delete
 * button, popup menu and list callbacks; bindItem renders each task from its status and progress
 * and tags the row buttons with the item so the click handlers can read it back. A selection mode,
 * entered by long press and left by back or bulk delete, turns taps into selection toggles and
 * shows the delete button. The row's more button stores selectedTask and opens a popup whose open,
 * share, delete and copy entries act on that task through onClick.
 */
package io.belnetia.mvvm.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.valuebinding.a.c;
import cn.uc.library.easydownload.util.FileSizeFormatter;

import com.StringDecoder;
import com.file.manager.activities.FileManagerActivity;
import com.file.manager.util.FileUtils;

import io.reactivex.disposables.Disposable;
import io.belnetia.R;
import io.belnetia.cards.NativeAdMediumBinder;
import io.belnetia.cards.NativeAdSmallBinder;
import io.belnetia.app.MainApplication;
import io.belnetia.common.ui.ActionButton;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.FileShareUtils;
import io.belnetia.common.util.InterstitialAdManager;
import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.analytics.EventLogger;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.mvvm.viewmodel.DownloadViewModel;
import io.belnetia.pojo.DownloadInfo;

import java.io.File;

@FragmentLayout(layout = R.layout.layout_recycler_ad_view, container = R.id.easyfragment_layout_content_container)
public class DownloadTaskFragment extends BaseLoadingFragment<DownloadViewModel> implements View.OnClickListener {

    /**
     * Resolved once, when the class is initialised, through the application context, so
     * MainApplication's context must exist before this fragment class is first touched.
     */
    private static final String downloadTitle = MainApplication
            .getAppContext().getResources().getString(R.string.menu_Download_Manager);

    @InjectView(id = R.id.tv_empty)
    private View emptyView;

    @InjectView(id = R.id.rv_list)
    private RecyclerView taskList;

    /**
     * Toolbar button for deleting the selected tasks; created in displayContent and shown only
     * while selectionMode is true.
     */
    private ActionButton deleteFab;

    /**
     * When true, row taps toggle selection instead of opening files, rows show a checkbox in place
     * of the icon, and the toolbar shows the selected count.
     */
    private boolean selectionMode;

    private PopupWindow menuPopup;
    /**
     * Task whose more button was pressed last; onClick and the dialog callbacks read it, and
     * onClick does nothing while it is still null.
     */
    private DownloadInfo selectedTask;
    View shareItem;
    View openItem;
    private View deleteItem;
    private View copyItem;

    @Override
    public void onPageCreated() {
        // The order matters: showLoading runs before the list is built, and updateEmptyState later
        // calls showContent, which ends the loading state once the empty-state value arrives.
        // displayContent must run before anything can call setSelectionMode, because that method
        // uses deleteFab.
        super.onPageCreated();
        showInterstitialAd();
        setToolbarTitle(downloadTitle);
        showLoading();
        displayContent();
        initMenu();
        setNavigationAction(R.drawable.ic_arrow_back_white_24dp, this::onBackClick);
        initPopupMenu();

        // Each value passed here gets its own observeTask subscription, disposed when the fragment
        // reaches ON_DESTROY.
        addTaskUrls(
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")
        );

        FixBugLinearLayoutManager fixBugLinearLayoutManager = new FixBugLinearLayoutManager(getContext());
        // Hands the list, layout manager, key function, click and long-click handlers, task row
        // layout with its binders and predicate, and the two native ad binders to a builder chain.
        c adapter = new c.a_2()
                .a(taskList)
                .a(fixBugLinearLayoutManager)
                .a(DownloadTaskFragment::keyOf)
                .a(this::onItemClick)
                .a(this::onItemLongClick)
                .a(R.layout.layout_download_task_item, this::bindItemActions, this::bindItem, DownloadTaskFragment::isTaskItem)
                .a(new NativeAdMediumBinder())
                .a(new NativeAdSmallBinder())
                .a();

        putProvider(StringDecoder.decode(new byte[]{}, ""), adapter);
        putProvider(StringDecoder.decode(new byte[]{}, ""), this::updateEmptyState);
    }

    /**
     * DownloadInfo rows are keyed by task id; any other row, such as an ad, falls back to its
     * hashCode as a string.
     */
    private static String keyOf(Object item) {
        if (item instanceof DownloadInfo) {
            return ((DownloadInfo) item).task.id;
        }
        return String.valueOf(item.hashCode());
    }

    private void onItemClick(View source, DownloadInfo item, int position) {
        onTaskClick(item);
    }

    private boolean onItemLongClick(View source, DownloadInfo item, int position) {
        return onTaskLongPress(item);
    }

    /**
     * The listeners capture no item; each reads the DownloadInfo that bindItem stores as the view
     * tag, so one listener serves every item bound to the row.
     */
    private void bindItemActions(RecyclerView view, c.j h) {
        h.a(R.id.iv_more).setOnClickListener(getMoreClickListener());
        h.a(R.id.btn_action).setOnClickListener(getActionClickListener());
    }

    /**
     * Builds one task row: title, icon (a placeholder drawable when iconUrl is empty), selection
     * checkbox, action button icon, progress bar and a status line of the form "status  size
     * speed  remaining".
     */
    private void bindItem(RecyclerView rv, c.f h, DownloadInfo item, int position) {
        h.a(R.id.tv_title, item.task.title);
        if (TextUtils.isEmpty(item.task.iconUrl)) {
            ((ImageView) h.a(R.id.iv_icon)).setImageResource(R.drawable.ic_image_black_24dp);
        } else {
            h.a(R.id.iv_icon, item.task.iconUrl);
        }

        double progress = item.progress;

        // 下载信息
        ImageView iv = (ImageView) h.a(R.id.iv_more);
        iv.setTag(item);
        ImageView btn = (ImageView) h.a(R.id.btn_action);
        btn.setTag(item);
        StringBuilder detailBuilder = new StringBuilder();
        // Starts as the item's own progress text; only the status 2 or registered case keeps it,
        // every other branch below replaces it.
        String status = "" + item.progressText;
        if (selectionMode) {
            h.a(R.id.cb_download_task_item).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space, so the checkbox takes its place
            // without shifting the title.
            h.a(R.id.iv_icon).setVisibility(View.INVISIBLE);
            h.a(R.id.cb_download_task_item, item.selected);
        } else {
            h.a(R.id.iv_icon).setVisibility(View.VISIBLE);
            h.a(R.id.cb_download_task_item).setVisibility(View.GONE);
        }

        // status 0 shows play, 1 and 2 show pause, any other status means the file is done
        if ((item.task.status == 2 || DownloadRegistry.getInstance().isRegistered(item.task.id))) {
            btn.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            if (item.task.status == 1) {
                btn.setImageResource(R.drawable.ic_pause_black_24dp);
                status = StringDecoder.decode(new byte[]{}, "");
            } else if (item.task.status == 0) {
                status = "" + FileSizeFormatter.formatPercent(progress);
                btn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            } else {
                // Forces a full bar for finished tasks whatever the stored progress, so the bar
                // below reads 100.
                progress = 1d;
                status = StringDecoder.decode(new byte[]{}, "");
                btn.setImageResource(R.drawable.ic_folder_open_black_24dp);
            }
        }
        // 进度条
        ProgressBar progressBar = (ProgressBar) h.a(R.id.pb_download_progress);
        // For fast downloads the secondary bar shows the real progress and the primary bar 80
        // percent of it: progress 0.5 gives secondary 50 and primary 40.
        if (item.fastDownload) {
            progressBar.setSecondaryProgress((int) (progress * 100));
            progressBar.setProgress((int) (progress * 80));
        } else {
            progressBar.setProgress((int) (progress * 100));
        }
        detailBuilder.append(item.sizeText + "  ");
        if (!TextUtils.isEmpty(item.speedText)) {
            detailBuilder.append(item.speedText);
        }
        detailBuilder.append("  ");
        if (!TextUtils.isEmpty(item.remainingTimeText)) {
            detailBuilder.append(item.remainingTimeText);
        }
        h.a(R.id.tv_title2, status + "  " + detailBuilder.toString());
    }

    /**
     * Row predicate for the task layout; anything else is left to the ad binders.
     */
    private static boolean isTaskItem(Object item) {
        return item instanceof DownloadInfo;
    }

    private void onBackClick(View view) {
        close(true);
    }

    /**
     * Hides the empty view when there are tasks and switches from the loading state to the
     * content.
     */
    private void updateEmptyState(Boolean hasTasks) {
        emptyView.setVisibility(hasTasks ? View.GONE : View.VISIBLE);
        showContent();
    }

    private void showInterstitialAd() {
        InterstitialAdManager.getInstance().showOrWait();
    }

    private void displayContent() {
        // Created with the toolbar as its host; it starts GONE and is toggled only by
        // setSelectionMode.
        deleteFab = new ActionButton(getToolbar(), R.drawable.ic_delete_white_24dp, true, this::onDeleteAllClick);
        deleteFab.setVisibilityState(View.GONE);
    }

    private void onDeleteAllClick(View v) {
        // With nothing selected, a toast is shown and no dialog opens.
        if (getViewModel().getSelectedCount() == 0) {
            Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, ""))
                .setMessage(StringDecoder.decode(new byte[]{}, ""))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), this::clearAllTasks)
                .setNegativeButton(StringDecoder.decode(new byte[]{}, ""), DownloadTaskFragment::dismissDialog).create().show();
    }

    /**
     * Deletes the selected tasks and then leaves selection mode, which redraws the list and
     * restores the title.
     */
    private void clearAllTasks(DialogInterface dialog, int which) {
        getViewModel().deleteSelected();
        setSelectionMode(false);
        dialog.cancel();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        deleteFab.setVisibilityState(selectionMode ? View.VISIBLE : View.GONE);
        // A full redraw is needed because every visible row switches between checkbox and icon in
        // bindItem.
        taskList.getAdapter().notifyDataSetChanged();
        // In selection mode the title is the selected count followed by a decoded suffix;
        // otherwise the fixed download title.
        setToolbarTitle(selectionMode ? getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{}, "") : downloadTitle);
    }

    private void initMenu() {
        setMenu(R.menu.menu_download_action, this::onMenuItemClick);
    }

    private boolean onMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.mi_delete_all) {
            // With no items it consumes the click and opens no dialog; otherwise it shows the
            // cancel-all dialog and still returns false.
            if (getViewModel().getItemCount() <= 0) return true;
            new AlertDialog.Builder(getActivity())
                    .setTitle(MainApplication.getAppContext().getResources().getString(R.string.download_delete))
                    .setMessage(MainApplication.getAppContext().getResources().getString(R.string.download_delete_tip))
                    .setPositiveButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_ok), this::cancelAllTasks)
                    .setNegativeButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_cancel), DownloadTaskFragment::dismissClearDialog).create().show();
        }
        return false;
    }

    /**
     * Cancels every download through the view model, not just the selected ones.
     */
    private void cancelAllTasks(DialogInterface dialog, int which) {
        getViewModel().cancelAllDownloads();
        dialog.cancel();
    }

    private static void dismissClearDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Enters selection mode if needed and then treats the press as a tap, so the pressed task
     * becomes the first one toggled.
     */
    private boolean onTaskLongPress(DownloadInfo task) {
        if (!selectionMode) setSelectionMode(true);
        onTaskClick(task);
        return true;
    }

    private void onTaskClick(DownloadInfo task) {
        // In selection mode a tap only toggles the task and refreshes the count in the title;
        // outside it, the tap opens the downloaded file.
        if (selectionMode) {
            getViewModel().toggleSelection(task);
            setToolbarTitle(getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{}, ""));
        } else {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
            final String filePath = task.task.filePath;
            // The file must still exist on disk; a missing path or deleted file only shows a
            // toast.
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                final File file = new File(filePath);
                String mimeType = FileUtils.getMimeType(file);
                // Files whose MIME type contains the decoded marker open in VideoPlayerFragment
                // with the path as argument; any other type, including an empty one, goes to
                // FileUtils.openFile.
                if (!TextUtils.isEmpty(mimeType) && mimeType.contains(StringDecoder.decode(new byte[]{}, ""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(StringDecoder.decode(new byte[]{}, ""), filePath);
                    VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                    videoPlayerFragment.setArguments(bundle);
                    videoPlayerFragment.show(getHostActivity(), false);
                } else {
                    FileUtils.openFile(getContext(), mimeType, file);
                }
            } else {
                Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void addTaskUrls(String... urls) {
        for (String url : urls) {
            // runAt ties the subscription's dispose to ON_DESTROY, so each observation ends with
            // the fragment.
            runAt(ON_DESTROY, getViewModel().observeTask(url), Disposable::dispose);
        }
    }


    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode and clears the selection, consuming the event; only
        // outside selection mode does it reach the default handling.
        if (selectionMode) {
            setSelectionMode(false);
            getViewModel().clearSelection();
            return true;
        }
        return super.onBackPressed();
    }

    private void initPopupMenu() {
        ViewGroup menu = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.download_menu_layout,
                null);
        // Measured with unspecified specs so the width reflects the content before the popup
        // exists.
        menu.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        //宽度设置为最宽的那个item的宽度;
        int mergeMaxWidth = 0;
        // mergeMaxWidth ends up as the whole menu's measured width, which is at least as wide as
        // its widest row; every child is then set to it so all rows line up.
        if (menu.getMeasuredWidth() > mergeMaxWidth) {
            mergeMaxWidth = menu.getMeasuredWidth();
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            View view = menu.getChildAt(i);
            view.getLayoutParams().width = mergeMaxWidth;
        }
        menuPopup = new PopupWindow(
                menu,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true
        );
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        // A non-null background drawable, even one with no bitmap, lets the popup window handle
        // outside touches and dismiss itself.
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // The content view must be focusable to receive key events, otherwise onPopupKey is never
        // called.
        menuPopup.getContentView().setFocusableInTouchMode(true);
        menuPopup.getContentView().setFocusable(true);
        menuPopup.getContentView().setOnKeyListener(this::onPopupKey);

        openItem = menu.findViewById(R.id.ll_open);
        shareItem = menu.findViewById(R.id.ll_share);
        deleteItem = menu.findViewById(R.id.ll_delete);
        copyItem = menu.findViewById(R.id.ll_copy);

        shareItem.setOnClickListener(this);
        openItem.setOnClickListener(this);
        deleteItem.setOnClickListener(this);
        copyItem.setOnClickListener(this);
    }

    /**
     * Only the first key-down of the menu key dismisses the popup; repeats and key-up events are
     * passed on.
     */
    private boolean onPopupKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissPopup();
            return true;
        }
        return false;
    }

    private void dismissPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    private View.OnClickListener getMoreClickListener() {
        return this::onMoreClick;
    }

    /**
     * The tag is the DownloadInfo bound in bindItem; the delete entry is hidden in selection mode,
     * so single-task delete from the popup runs only outside it.
     */
    private void onMoreClick(View v) {
        Object tag = v.getTag();
        selectedTask = (DownloadInfo) tag;

        if (selectionMode) {
            deleteItem.setVisibility(View.GONE);
        } else {
            deleteItem.setVisibility(View.VISIBLE);
        }

        showPopup(v);
    }

    private void showPopup(View v) {
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));

        // The estimate is four times the row height, one per popup entry.
        int popupHeight = (int) (getResources().getDimension(R.dimen.pop_height) * 4);
        int[] location = new int[2];
        // Checked after the height and location buffer are set up, so a missing popup simply
        // returns without showing anything.
        if (menuPopup == null) {
            return;
        }

        menuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        v.getLocationOnScreen(location);

        int dialogHeight = getScreenHeight(getContext());

        // If the popup would run past the bottom of the screen it is placed above the anchor: with
        // a row height of 48 px the estimate is 192, so an anchor at y 1800 on a 1920 px screen
        // gives 1992, and the popup is drawn at y 1608.
        if (location[1] + popupHeight > dialogHeight) {
            menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
        } else { // 正常pop up
            menuPopup.showAsDropDown(v, 0, 0);
        }
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        // Returns 0 when no WindowManager is available, which makes showPopup always place the
        // popup above the anchor.
        return wm != null ? wm.getDefaultDisplay().getHeight() : 0;
    }

    private View.OnClickListener getActionClickListener() {
        return this::onActionClick;
    }

    /**
     * Status 0 starts the download, status 1 or 2 stops it, and any other status opens the
     * finished file the same way a normal tap does.
     */
    private void onActionClick(View v) {
        final DownloadInfo task = (DownloadInfo) v.getTag();

        if (task.task.status == 0) {
            getViewModel().startDownload(task.task.id);
            showTaskStatus(task, StringDecoder.decode(new byte[]{}, ""));
        } else if (task.task.status != 2 && task.task.status != 1) {
            EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));

            final String filePath = task.task.filePath;
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                final File file = new File(filePath);
                String mimeType = FileUtils.getMimeType(file);
                if (!TextUtils.isEmpty(mimeType) && mimeType.contains(StringDecoder.decode(new byte[]{}, ""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(StringDecoder.decode(new byte[]{}, ""), filePath);
                    VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                    videoPlayerFragment.setArguments(bundle);
                    videoPlayerFragment.show(getHostActivity(), false);
                } else {
                    FileUtils.openFile(getContext(), mimeType, file);
                }
            } else {
                Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_LONG).show();
            }
        } else {
            getViewModel().stopDownload(task.task.id);
            showTaskStatus(task, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    private void showTaskStatus(DownloadInfo task, String name) {
        // The percentage is logged only when the total is known and the download is unfinished,
        // which also keeps the division from running on a zero total: 250 of 1000 bytes logs 25.
        if (task.task.totalBytes > 0 && task.task.downloadedBytes < task.task.totalBytes) {
            long percent = task.task.downloadedBytes * 100 / task.task.totalBytes;
            EventLogger.logEvent(name, StringDecoder.decode(new byte[]{}, ""), String.valueOf(percent));
        } else {
            EventLogger.logEvent(name, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment resumes, before ads are requested.
        getViewModel().pauseAllDownloads();
        getViewModel().loadAds(getContext());
    }

    @Override
    public void onClick(View view) {
        // Guards against popup clicks before any more button has been pressed.
        if (selectedTask == null) return;
        switch (view.getId()) {
            case R.id.ll_open:
                final String filePath = selectedTask.task.filePath;
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    // Opens the file manager at the file's parent folder, not at the file itself.
                    FileManagerActivity.start(getContext(), new File(filePath).getParent());
                } else {
                    Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_share:
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
                FileShareUtils.shareFile(getContext(), selectedTask.task.sourceUrl, selectedTask.task.filePath);
                break;
            case R.id.ll_delete:
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
                new AlertDialog.Builder(getActivity())
                        .setTitle(MainApplication.getAppContext().getResources().getString(R.string.download_delete))
                        .setMessage(MainApplication.getAppContext().getResources().getString(R.string.download_delete_tip))
                        .setPositiveButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_ok), this::confirmDeleteTask)
                        .setNegativeButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_cancel), DownloadTaskFragment::dismissDeleteDialog).create().show();
                break;

            case R.id.ll_copy:
                EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
                new AlertDialog.Builder(getActivity())
                        .setTitle(StringDecoder.decode(new byte[]{}, ""))
                        .setMessage(selectedTask.task.filePath + "")
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), this::copyPathToClipboard)
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, ""), DownloadTaskFragment::dismissCopyDialog).create()
                        .show();
                break;
            default:
                break;
        }
        // Runs after every branch, so the popup closes once any entry is chosen, even while a
        // dialog is still showing.
        dismissPopup();
    }

    /**
     * Reuses the selection-based delete: the single task is toggled in the view model's selection
     * and then deleteSelected runs.
     */
    private void confirmDeleteTask(DialogInterface dialog, int which) {
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
        getViewModel().toggleSelection(selectedTask);
        getViewModel().deleteSelected();
        dialog.cancel();
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void copyPathToClipboard(DialogInterface dialog, int which) {
        EventLogger.logEvent(StringDecoder.decode(new byte[]{}, ""));
        // Copies the raw file path as plain text with an empty label.
        ClipData clip = ClipData.newPlainText("", selectedTask.task.filePath);
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(StringDecoder.decode(new byte[]{}, ""));
        clipboardManager.setPrimaryClip(clip);

        dialog.cancel();
    }

    private static void dismissCopyDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
