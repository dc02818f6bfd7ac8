/*
 * Shows the domain records held by the view model and lets the user add a domain through a dialog,
 * delete marked entries or all of them, and switch the proxy with a checkbox row. onPageCreated
 * does all the wiring: it starts the history load, creates the hidden toolbar delete button,
 * passes the list, the checkbox row and the per-item callbacks into one builder chain, and routes
 * each provider delivery to updateList. A long press enters edit mode and marks that item. After
 * that, taps toggle marks and the delete button removes the marked items once the user confirms.
 * The checkbox choice reaches ProxyManager only when the page pauses.
 */
package io.belnetia.mvvm.view;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.valuebinding.a.c;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.common.ui.ActionButton;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.db.cache.KeyRecord;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.mvvm.viewmodel.SearchHistoryViewModel;

@FragmentLayout(layout = R.layout.layout_accelerated_domain_list, container = R.id.easyfragment_layout_content_container)
public class AccelerateDomainFragment extends BaseLoadingFragment<SearchHistoryViewModel> implements View.OnClickListener {

    @InjectView(id = R.id.rv_list)
    private RecyclerView domainList;
    @InjectView(id = R.id.layout_desc)
    private View descLayout;
    @InjectView(id = R.id.tv_answer)
    private TextView answerText;

    /**
     * Created in ensureToolbar and hidden until setEditMode shows it, so setEditMode can only run
     * after ensureToolbar.
     */
    private ActionButton deleteAction;
    /**
     * Holds the user's wanted proxy state. It starts from isProxyActive, and onPagePause compares
     * it with the live state.
     */
    private CheckBox networkAccelerationCheckBox;
    /**
     * When true, row checkboxes are shown and taps toggle marks. When false, taps do nothing.
     */
    private boolean editMode;

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        setToolbarTitle(getString(R.string.acc_websites));
        showContent();

        getViewModel().loadHistory();

        // Must run before any long press can reach setEditMode, which dereferences deleteAction.
        ensureToolbar();
        displayContent();

        setNavigationAction(R.drawable.ic_arrow_back_white_24dp, this::onBackClicked);

        // Inflated against the fragment's root for layout params but not attached, because it is
        // handed to the builder chain below.
        View settingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_network_acceleration_setting, (ViewGroup) getView(), false);
        // Both the row and its checkbox report to onClick. Only the row's id flips the box there,
        // since a tap on the checkbox toggles it by itself.
        settingView.setOnClickListener(this);
        networkAccelerationCheckBox = settingView.findViewById(R.id.cb_enable_network_acceleration);
        networkAccelerationCheckBox.setOnClickListener(this);
        // Starting in the live proxy state means a pause with no user change leaves the proxy
        // untouched.
        networkAccelerationCheckBox.setChecked(ProxyManager.getInstance().isProxyActive());

        // Items are keyed by toKey, taps go to onItemClick and onItemLongClick, and each row
        // inflates layout_domain_item and is filled by bindDomainItem.
        c binding = new c.a_2()
                .a(domainList)
                .a(settingView, true)
                .a(new FixBugLinearLayoutManager(getContext()))
                .a(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
                .a(AccelerateDomainFragment::toKey)
                .a(this::onItemClick)
                .a(this::onItemLongClick)
                .a(R.layout.layout_domain_item, null, this::bindDomainItem)
                .a();
        // Each delivery under this key is routed through updateList together with the built
        // object, so the empty-state view is refreshed whenever data changes.
        putProvider(StringDecoder.decode(new byte[]{}, ""), data -> this.updateList(binding, data));

        setViewClickListener(R.id.fab_add_domain, this::showAddDomainDialog);
    }

    private void onBackClicked(View view) {
        close(true);
    }

    /**
     * Uses the record's rowId as the key, for example rowId 42 gives "42", so keys stay distinct
     * while rowIds do.
     */
    private static String toKey(KeyRecord element) {
        return String.valueOf(element.rowId);
    }

    private void onItemClick(View view, KeyRecord element, int pos) {
        toggleDomain(element);
    }

    /**
     * Always returns true, because selectDomain does, so a long press is consumed and does not
     * also count as a click.
     */
    private boolean onItemLongClick(View view, KeyRecord element, int pos) {
        return selectDomain(element);
    }

    /**
     * Sets the domain text on every row, but shows the checkbox and its marked state only in edit
     * mode. setEditMode calls notifyDataSetChanged so every row rebinds after a mode switch.
     */
    private void bindDomainItem(RecyclerView list, c.f holder, KeyRecord model, int pos) {
        holder.a(R.id.tv_domain, model.key);
        if (editMode) {
            holder.a(R.id.cb_domain_item).setVisibility(View.VISIBLE);
            holder.a(R.id.cb_domain_item, getViewModel().isMarked(model));
        } else {
            holder.a(R.id.cb_domain_item).setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the data first, then reads getHistoryCount. The description stays visible for any
     * count of 0 or less, and the keyword bolding runs only at exactly 0.
     */
    private void updateList(c binding, Object data) {
        binding.a(data);
        int length = getViewModel().getHistoryCount();
        descLayout.setVisibility(length > 0 ? View.GONE : View.VISIBLE);
        if (length == 0) {
            String keyword = StringDecoder.decode(new byte[]{}, "");
            String keyword2 = StringDecoder.decode(new byte[]{}, "");
            String[] keywords = { keyword, keyword2 };
            highlightText(keywords);
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so only its two buttons close it.
     */
    private void showAddDomainDialog(View view) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_domain, (ViewGroup) getView(), false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setTitle(R.string.add_website_addr)
                .setCancelable(false)
                .setPositiveButton(R.string.add, (dialog1, which) -> onAddDomainConfirmed(contentView, dialog1, which))
                .setNegativeButton(R.string.cancel, AccelerateDomainFragment::onDialogCancel)
                .create();
        // Requests the soft keyboard on show so the user can type into et_domain at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The raw text is passed untrimmed to submitQuery. A false result shows the decoded prefix
     * followed by that text. The dialog closes either way.
     */
    private void onAddDomainConfirmed(View contentView, DialogInterface dialogInterface, int which) {
        EditText editText = contentView.findViewById(R.id.et_domain);
        String domain = editText.getText().toString();
        boolean added = getViewModel().submitQuery(domain);
        if (!added) {
            String toast = StringDecoder.decode(new byte[]{}, "");
            String message = toast + domain;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        dialogInterface.cancel();
    }

    private static void onDialogCancel(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Rebuilds the text from its plain string, so any earlier spans on answerText are dropped.
     * Only the first occurrence of each keyword is bolded: in "abc abc" with keyword "abc", only
     * span 0..3 becomes bold.
     */
    private void highlightText(String[] keywords) {
        CharSequence text = answerText.getText();
        String content = text.toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        for (String keyword : keywords) {
            int start = content.indexOf(keyword);
            if (start != -1) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        answerText.setText(spannable);
    }

    private void ensureToolbar() {
        // The button sits on the fragment toolbar and calls onDeleteClicked. It stays hidden until
        // edit mode is entered.
        deleteAction = new ActionButton(getToolbar(), R.drawable.ic_delete_white_24dp, true, this::onDeleteClicked);
        deleteAction.setVisibility(View.GONE);
    }

    private void onDeleteClicked(View view) {
        // With nothing marked it shows a toast and stops, so the confirm dialog only appears when
        // there is something to remove.
        if (getViewModel().getMarkedCount() == 0) {
            Toast.makeText(getContext(), getString(R.string.select_at_least_one_item), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_selected_website_addresses)
                .setPositiveButton(R.string.delete, this::confirmDeleteSelected)
                .setNegativeButton(R.string.cancel, AccelerateDomainFragment::dismissDialog)
                .create();
        dialog.show();
    }

    /**
     * Commits the removals first, then leaves edit mode, which hides the button, rebinds the rows
     * and restores the plain title.
     */
    private void confirmDeleteSelected(DialogInterface dialogInterface, int which) {
        getViewModel().commitRemovals();
        setEditMode(false);
        dialogInterface.cancel();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Updates the flag, button, rows and title together. With 3 records marked the title reads "3
     * " followed by the "selected" string.
     */
    private void setEditMode(boolean mode) {
        editMode = mode;
        deleteAction.setVisibility(mode ? View.VISIBLE : View.GONE);
        domainList.getAdapter().notifyDataSetChanged();
        String title = mode ? getViewModel().getMarkedCount() + " " + getString(R.string.selected) : getString(R.string.acc_websites);
        setToolbarTitle(title);
    }

    /**
     * Outside edit mode a tap is ignored. Inside it, the tap flips the mark and refreshes the
     * count in the title.
     */
    private void toggleDomain(KeyRecord model) {
        if (!editMode) {
            return;
        }
        if (getViewModel().isMarked(model)) {
            getViewModel().unmarkForRemoval(model);
        } else {
            getViewModel().markForRemoval(model);
        }
        setToolbarTitle(getViewModel().getMarkedCount() + " " + getString(R.string.selected));
    }

    private void displayContent() {
        setMenu(R.menu.menu_download_action, this::onMenuItemSelected);
    }

    /**
     * Returns true only for delete-all when the history is empty. It returns false in every other
     * case, including after the confirm dialog is shown.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.mi_delete_all) {
            if (getViewModel().getHistoryCount() <= 0) {
                return true;
            }
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_all_website_addresses)
                    .setPositiveButton(R.string.delete, this::confirmDeleteAll)
                    .setNegativeButton(R.string.cancel, AccelerateDomainFragment::dismissDialogStatic)
                    .create();
            dialog.show();
        }
        return false;
    }

    /**
     * Marks every record and then commits, reusing the same removal path as deleting marked items.
     * Edit mode is left as it was.
     */
    private void confirmDeleteAll(DialogInterface dialogInterface, int which) {
        getViewModel().selectAll();
        getViewModel().commitRemovals();
        dialogInterface.cancel();
    }

    private static void dismissDialogStatic(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Enters edit mode before marking, so setEditMode's title holds the old count. The title is
     * then rewritten with the new count.
     */
    private boolean selectDomain(KeyRecord model) {
        boolean handled = true;
        if (!editMode) {
            setEditMode(true);
        }
        getViewModel().markForRemoval(model);
        setToolbarTitle(getViewModel().getMarkedCount() + " " + getString(R.string.selected));
        return handled;
    }

    /**
     * Reconciles the proxy with the checkbox. Active and unchecked stops it, inactive and checked
     * starts it, and matching states do nothing.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        if (ProxyManager.getInstance().isProxyActive() && !networkAccelerationCheckBox.isChecked()) {
            ProxyManager.getInstance().stop();
        } else if (!ProxyManager.getInstance().isProxyActive() && networkAccelerationCheckBox.isChecked()) {
            ProxyManager.getInstance().start();
        }
    }

    /**
     * In edit mode, back leaves the mode and clears the marks, and it is consumed. Otherwise the
     * pending load is cancelled before the default handling.
     */
    @Override
    public boolean onBackPressed() {
        if (editMode) {
            setEditMode(false);
            getViewModel().clearSelection();
            return true;
        }
        getViewModel().cancelLoad();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_network_acceleration_setting) {
            networkAccelerationCheckBox.setChecked(!networkAccelerationCheckBox.isChecked());
        }
    }

}
