/*
 * Shows the videos passed in its arguments as a list with thumbnail, title and duration. The array
 * is read from the arguments on creation, and the adapter indexes into it directly. A tap wraps
 * the chosen FilterResult in a new bundle and opens VideoInfoFragment with it.
 */
package io.belnetia.mvvm.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;

import com.StringDecoder;
import com.bumptech.glide.Glide;
import com.net.FilterResult;

import io.belnetia.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;

/** The videos found on a page: tap one to open its info page. */
@FragmentLayout(layout = R.layout.layout_page_list, container = R.id.easyfragment_layout_content_container)
public class VideoListFragment extends BaseLoadingFragment {
    /**
     * Argument key under which callers put the Parcelable array of FilterResult items.
     */
    public static final String ARG_VIDEO_LIST = StringDecoder.decode(new byte[]{}, "");

    @InjectView(id = R.id.rv_page_list)
    private RecyclerView videoList;

    /**
     * Set once in onPageCreated and never changed afterwards; getItemCount reads its length, so it
     * must be present before the list lays out.
     */
    private Parcelable[] results;

    @Override
    public void onPageCreated() {
        super.onPageCreated();
        // Callers must set arguments that hold this array. Every element is later cast to
        // FilterResult, so any other Parcelable type fails at bind time.
        results = getArguments().getParcelableArray(ARG_VIDEO_LIST);
        setToolbarTitle(getString(R.string.videos));
        setNavigationAction(R.drawable.ic_arrow_back_white_24dp, v -> close(true));
        videoList.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        videoList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        videoList.setAdapter(new VideoAdapter());
    }

    private void onVideoClicked(FilterResult result) {
        Bundle args = new Bundle();
        // The result is passed to the info page under that page's own key, as a single Parcelable
        // rather than an array.
        args.putParcelable(VideoInfoFragment.ARG_VIDEO_INFO, result);
        VideoInfoFragment fragment = new VideoInfoFragment();
        fragment.setArguments(args);
        fragment.show(getHostActivity(), true);
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_video_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            FilterResult result = (FilterResult) results[position];
            // A video without a title shows its url instead.
            holder.title.setText(result.title != null ? result.title : result.url);
            holder.duration.setText(result.duration);
            // Glide ties the load to the thumbnail view, so this request replaces any earlier
            // request made for a recycled row.
            Glide.with(holder.thumbnail).load(result.thumbnail).into(holder.thumbnail);
            holder.itemView.setOnClickListener(v -> onVideoClicked(result));
        }

        @Override
        public int getItemCount() {
            return results.length;
        }
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView duration;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_thumbnail);
            title = view.findViewById(R.id.tv_title);
            duration = view.findViewById(R.id.tv_duration);
        }
    }
}
