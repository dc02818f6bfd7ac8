/*
 * Lists the browser tabs held by the QueueManager singleton. The adapter reads the manager's tab
 * list live on every count and bind instead of keeping a copy. After a tab is closed, the whole
 * list is redrawn and the empty label is checked again; tapping a tab makes it current and closes
 * this page.
 */
package io.belnetia.mvvm.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;

import io.belnetia.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.QueueManager;

import java.util.List;

/** The open tabs: tap one to switch to it, tap its close button to close it. */
@FragmentLayout(layout = R.layout.layout_page_list, container = R.id.easyfragment_layout_content_container)
public class TabsFragment extends BaseLoadingFragment {

    @InjectView(id = R.id.rv_page_list)
    private RecyclerView tabList;

    @InjectView(id = R.id.tv_page_empty)
    private TextView emptyText;

    /**
     * Fetched once when the fragment is built; all reads and changes go through this shared
     * instance.
     */
    private final QueueManager queueManager = QueueManager.getInstance();

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        setToolbarTitle(getString(R.string.tabs));
        setNavigationAction(R.drawable.ic_arrow_back_white_24dp, v -> close(true));
        emptyText.setText(R.string.no_tabs);
        // Rows are stacked vertically with a divider line between them.
        tabList.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        tabList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        tabList.setAdapter(new TabAdapter());
        updateEmptyText();
    }

    private void updateEmptyText() {
        // The label is shown only when the manager holds no tabs and is hidden otherwise.
        emptyText.setVisibility(queueManager.getTabs().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTabClicked(BrowserTab tab) {
        queueManager.setCurrent(tab);
        close(true);
    }

    private void onCloseClicked(BrowserTab tab) {
        queueManager.remove(tab);
        // The adapter has no list of its own, so a full refresh is what removes the closed row
        // from the screen; every later tab shifts up one position.
        tabList.getAdapter().notifyDataSetChanged();
        updateEmptyText();
    }

    private class TabAdapter extends RecyclerView.Adapter<TabHolder> {

        @Override
        public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_tab_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TabHolder holder, int position) {
            List<BrowserTab> tabs = queueManager.getTabs();
            BrowserTab tab = tabs.get(position);
            // A tab without a title shows its url in both lines.
            holder.title.setText(tab.getTitle() != null ? tab.getTitle() : tab.getUrl());
            holder.url.setText(tab.getUrl());
            if (tab.getFavicon() != null) {
                holder.favicon.setImageBitmap(tab.getFavicon());
            } else {
                holder.favicon.setImageResource(R.drawable.ic_webpage);
            }
            // Reference comparison: the row is marked selected only for the exact tab object the
            // manager holds as current.
            holder.itemView.setSelected(tab == queueManager.getCurrent());
            // The listeners capture the tab object rather than the position, so a tap acts on the
            // tab bound here even if positions shift before the next rebind.
            holder.itemView.setOnClickListener(v -> onTabClicked(tab));
            holder.close.setOnClickListener(v -> onCloseClicked(tab));
        }

        @Override
        public int getItemCount() {
            return queueManager.getTabs().size();
        }
    }

    private static class TabHolder extends RecyclerView.ViewHolder {
        final ImageView favicon;
        final TextView title;
        final TextView url;
        final View close;

        TabHolder(View view) {
            super(view);
            favicon = view.findViewById(R.id.img_favicon);
            title = view.findViewById(R.id.tv_title);
            url = view.findViewById(R.id.tv_url);
            close = view.findViewById(R.id.iv_close);
        }
    }
}
