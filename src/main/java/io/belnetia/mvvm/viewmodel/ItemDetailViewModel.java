/*
 * Holds one FilterResult and pushes its thumbnail, title, duration and track list into the binding
 * values under four keys, so views bound to those keys refresh. setItem must run before
 * publishItem or updateChildState, since both read the stored item. A track action starts a
 * download in DownloadRegistry by the track's list position, then republishes only that track.
 */
package io.belnetia.mvvm.viewmodel;

import cn.uc.android.lib.valuebinding.change.ListChange;
import cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel;

import com.StringDecoder;
import com.net.FilterResult;
import com.net.MediaTrack;

import io.belnetia.analytics.DownloadRegistry;

/**
 * The video found on a page and its tracks, for the video info sheet. Its keys are the ones VideoInfoFragment binds.
 */
public class ItemDetailViewModel extends BindingViewModel {
    public static final String KEY_THUMBNAIL = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_TITLE = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_DURATION = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_TRACKS = StringDecoder.decode(new byte[]{}, "");

    /**
     * Null until setItem is called; publishItem and updateChildState throw NullPointerException
     * while it is null.
     */
    private FilterResult item;

    public void setItem(FilterResult item) {
        this.item = item;
    }

    public FilterResult getItem() {
        return item;
    }

    public void publishItem() {
        setValue(KEY_THUMBNAIL, item.thumbnail);
        setValue(KEY_TITLE, item.title);
        setValue(KEY_DURATION, item.duration);
        setValue(KEY_TRACKS, item.tracks);
    }

    // Downloads the track and redraws its row
    public void updateChildState(MediaTrack track, boolean fastDownload) {
        // indexOf compares with equals, so a track that is not in item.tracks gives -1, and that
        // value is passed on unchanged.
        DownloadRegistry.getInstance().download(item, item.tracks.indexOf(track), fastDownload);
        setChildItem(track);
    }

    public void setChildItem(MediaTrack track) {
        setValue(KEY_TRACKS, ListChange.of(4, track));
    }
}
