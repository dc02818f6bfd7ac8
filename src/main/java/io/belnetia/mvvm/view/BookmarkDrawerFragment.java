/*
 * Lists bookmark entries in a list that also receives a native ad binder. Tapping an entry returns
 * its URL to the target fragment, and long presses select entries for deletion. onPageCreated sets
 * the navigation icon and title. Each onPageEntered creates the hidden delete button, then
 * rebuilds the list wiring and starts loading items and ads. Selection state is read from
 * EntryWrapper.isSelected and changed through the view model, while editMode decides whether a tap
 * selects an entry or returns its URL.
 */
package io.belnetia.mvvm.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.valuebinding.a.c;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.app.MainApplication;
import io.belnetia.cards.NativeAdMediumBinder;
import io.belnetia.common.ui.ActionButton;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.mvvm.viewmodel.NativeAdViewModel;
import io.belnetia.pojo.EntryWrapper;

@FragmentLayout(layout = R.layout.layout_bookmark_drawer, container = R.id.easyfragment_layout_content_container)
public class BookmarkDrawerFragment extends BaseLoadingFragment<NativeAdViewModel> {

    /**
     * Intent extra key under which onItemClick hands the chosen bookmark URL to the target
     * fragment.
     */
    public final static String EXTRA_URL = StringDecoder.decode(new byte[]{}, "");

    @InjectView(id = R.id.rv_bookmark_list)
    private RecyclerView bookmarkList;
    private ActionButton deleteAction;

    /**
     * Decides whether row checkboxes show and whether a tap toggles selection or returns the URL.
     */
    private boolean editMode;

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        setNavigationAction(R.drawable.ic_arrow_back_white_24dp, this::onBackClicked);
        setToolbarTitle(getString(R.string.bookmark));
    }

    private void onBackClicked(View view) {
        close(true);
    }

    @Override
    public void onPageEntered() {
        // displayContent creates deleteAction before ensureToolbar builds the list, so setEditMode
        // is safe once rows can be long-pressed.
        super.onPageEntered();
        displayContent();
        ensureToolbar();
    }

    private void ensureToolbar() {
        // Keys come from toKey, and the bookmark_list_item layout with bindBookmarkItem is used
        // for elements that pass isBookmark. The chain also receives a NativeAdMediumBinder.
        c binding = new c.a_2()
                .a(bookmarkList)
                .a(new FixBugLinearLayoutManager(getContext()))
                .a(BookmarkDrawerFragment::toKey)
                .a(R.layout.bookmark_list_item, BookmarkDrawerFragment::bindEmpty, this::bindBookmarkItem, BookmarkDrawerFragment::isBookmark)
                .a(this::onItemClick)
                .a(this::onItemLongClick)
                .a(new NativeAdMediumBinder())
                .a();

        putProvider(StringDecoder.decode(new byte[]{}, ""), binding);

        // Items and ads are requested separately with the same context.
        getViewModel().loadItems(getContext());
        getViewModel().loadAds(getContext());
    }

    /**
     * An EntryWrapper with id 7 gets the key "7". Any other element falls back to its hashCode.
     */
    private static String toKey(Object element) {
        if (element instanceof EntryWrapper) {
            return String.valueOf(((EntryWrapper) element).getId());
        } else {
            return String.valueOf(element.hashCode());
        }
    }

    private static void bindEmpty(RecyclerView list, c.j holder) {

    }

    /**
     * Outside edit mode the checkbox is hidden and also unchecked, so a recycled row cannot keep a
     * stale check.
     */
    private void bindBookmarkItem(RecyclerView list, c.f holder, EntryWrapper model, int pos) {
        CheckBox checkBox = (CheckBox) holder.a(R.id.cb_bookmark_item);
        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(model.isSelected());
        } else {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }
        holder.a(R.id.tv_title, model.getTitle());
        holder.a(R.id.tv_url, model.getUrl());
        holder.a(R.id.img_favicon, model.getIcon());
    }

    private static boolean isBookmark(Object element) {
        return element instanceof EntryWrapper;
    }

    /**
     * In edit mode a tap only toggles selection. Otherwise the URL is delivered and the page
     * closes, even when there is no target fragment.
     */
    private void onItemClick(View view, EntryWrapper element, int pos) {
        if (editMode) {
            selectBookmark(element);
            return;
        }
        // Hand the selected URL back to the target fragment
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_URL, element.getUrl());

            // Calls the target's onActivityResult directly with RESULT_OK and the target request
            // code, instead of going through an activity.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        close(false);
    }

    /**
     * Always consumes the long press so it is not followed by a click.
     */
    private boolean onItemLongClick(View view, EntryWrapper element, int pos) {
        toggleBookmark(element);
        return true;
    }

    private void displayContent() {
        deleteAction = new ActionButton(getToolbar(), R.drawable.ic_delete_white_24dp, true, this::onDeleteClicked);
        deleteAction.setVisibility(View.GONE);
    }

    private void onDeleteClicked(View view) {
        // With no entries selected it shows a toast and returns before any dialog is built.
        if (getViewModel().getSelectedCount() == 0) {
            Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(MainApplication.getAppContext().getResources().getString(R.string.download_delete))
                .setMessage(MainApplication.getAppContext().getResources().getString(R.string.bookmark_delete_tip))
                .setPositiveButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_ok), this::confirmDelete)
                .setNegativeButton(MainApplication.getAppContext().getResources().getString(R.string.download_delete_cancel), BookmarkDrawerFragment::dismissDialog)
                .create();
        dialog.show();
    }

    /**
     * Deletes through the view model, then leaves edit mode, which hides the button and unchecks
     * every row on rebind.
     */
    private void confirmDelete(DialogInterface dialogInterface, int which) {
        getViewModel().deleteSelected(getContext());
        setEditMode(false);
        dialogInterface.cancel();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * In edit mode the title is the selected count followed by a decoded suffix. Otherwise it is
     * the bookmark title.
     */
    private void setEditMode(boolean mode) {
        editMode = mode;
        deleteAction.setVisibility(mode ? View.VISIBLE : View.GONE);
        bookmarkList.getAdapter().notifyDataSetChanged();
        String title = mode ? getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{}, "") : getString(R.string.bookmark);
        setToolbarTitle(title);
    }

    /**
     * Enters edit mode if needed, then toggles. A long press on an entry that is already selected
     * therefore deselects it.
     */
    private boolean toggleBookmark(EntryWrapper element) {
        if (!editMode) {
            setEditMode(true);
        }
        selectBookmark(element);
        return true;
    }

    /**
     * Does nothing outside edit mode, so it relies on callers having set the mode first.
     */
    private void selectBookmark(EntryWrapper element) {
        if (!editMode) {
            return;
        }
        getViewModel().toggleSelection(element);
        setToolbarTitle(getViewModel().getSelectedCount() + MainApplication.getAppContext().getResources().getString(R.string.delete_selected));
    }

    /**
     * Always returns true. Outside edit mode it closes the page itself instead of deferring to the
     * base class.
     */
    @Override
    public boolean onBackPressed() {
        if (editMode) {
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }
        close(true);
        return true;
    }

}
