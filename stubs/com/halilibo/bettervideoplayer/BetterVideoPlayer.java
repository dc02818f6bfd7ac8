// Stand-in for the BetterVideoPlayer view (com.halilibo.bettervideoplayer, a modified fork, not served by a registry):
// a toolbar over a VideoView that plays the source it is given.
package com.halilibo.bettervideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

public class BetterVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final Toolbar toolbar;
    private Activity activity;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        toolbar = new Toolbar(context);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setVisibility(View.GONE);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Shows the toolbar. */
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Shows the playback controls. */
    public void enableControls() {
        MediaController controller = new MediaController(getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
    }

    /** The activity whose orientation full screen changes. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Enables swipe gestures on the window; this stand-in has none. */
    public void enableSwipeGestures(Window window) {
    }

    public void setSource(Uri source) {
        videoView.setVideoURI(source);
        videoView.start();
    }

    /** Whether the player is in full screen (landscape). */
    public boolean isFullScreen() {
        return activity != null
                && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
