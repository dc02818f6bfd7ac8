/*
 * Shows a media item's tracks in a bottom sheet that slides up over a dimmed background and closes
 * when the background is tapped. onPageCreated hands the parceled item from the arguments to the
 * view model, registers views and a list provider with it, publishes the item, and keeps the page
 * invisible until onEnterAnimation's first layout pass. bindVideoItem binds each row: it builds
 * the title, fetches a missing size on an IO thread, and stores the row position as a tag. The
 * click handlers read that tag back to find the track, update the track's state in the view model,
 * and swap the row's icons through updateDownloadState.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.valuebinding.a.c;
import com.StringDecoder;
import com.net.FilterResult;
import com.net.MediaTrack;
import com.net.util.HttpUtils;
import io.reactivex.Observable;
import io.belnetia.R;
import io.belnetia.analytics.DownloadRegistry;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseLoadingFragment;
import io.belnetia.mvvm.viewmodel.ItemDetailViewModel;

@cn.uc.android.lib.easyfragment.annotation.FragmentLayout(
    layout = R.layout.fragment_video_info,
    container = R.id.easyfragment_layout_content_container
)
public class VideoInfoFragment
    extends BaseLoadingFragment<ItemDetailViewModel> {

  /**
   * Argument key under which onPageCreated expects the parceled FilterResult.
   */
  public static final String ARG_VIDEO_INFO = StringDecoder.decode(new byte[]{}, "");

  @Override
  public void onPageCreated() {
    super.onPageCreated();

    // The page background stays transparent so that the dim colour animated on the container's
    // parent, and the page below, show through.
    getView().setBackgroundColor(Color.TRANSPARENT);

    // getArguments() must be non-null here; if the key is absent, getParcelable returns null and
    // that null item is passed on to the view model.
    final FilterResult item = getArguments().getParcelable(ARG_VIDEO_INFO);

    getViewModel().setItem(item);

    // Each of the three views is registered under its own key; putViewValue needs the view model
    // built in BaseLoadingFragment.onCreate, or it throws NullPointerException.
    putViewValue(StringDecoder.decode(new byte[]{}, ""), R.id.iv_thumbnail);
    putViewValue(StringDecoder.decode(new byte[]{}, ""), R.id.tv_title);
    putViewValue(StringDecoder.decode(new byte[]{}, ""), R.id.tv_duration);

    // The list is described to the builder by its RecyclerView, a linear layout manager, vertical
    // dividers, firstSource as the per-track function, and the row layout with bindItemClicks and
    // bindVideoItem as its two callbacks.
    c listProvider = new c.a_2()
        .a((RecyclerView) findView(R.id.rv_list))
        .a(new FixBugLinearLayoutManager(getContext()))
        .a(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
        .a(VideoInfoFragment::firstSource)
        .a(R.layout.layout_video_info_item, this::bindItemClicks,
           this::bindVideoItem)
        .a();

    putProvider(StringDecoder.decode(new byte[]{}, ""), listProvider);
    // Called only after the three views and the list provider are registered on the view model.
    getViewModel().publishItem();

    // Kept invisible until the global layout listener in onEnterAnimation makes it visible and
    // moves the container below the parent, so the sheet is never seen at its final position
    // before it slides in.
    getView().setVisibility(View.INVISIBLE);
  }

  /**
   * Expects at least one URL; an empty array throws ArrayIndexOutOfBoundsException.
   */
  private static String firstSource(MediaTrack mediaTrack) {
    return mediaTrack.getUrls()[0];
  }

  /**
   * Registered per row view, and the handlers look the position up from the root tag when clicked
   * rather than capturing it, so a recycled holder acts on the row it currently shows.
   */
  private void bindItemClicks(RecyclerView recyclerView, c.j viewHolder) {
    viewHolder.a(R.id.iv_download_fire)
        .setOnClickListener(view -> onRewardClicked(viewHolder, view));
    viewHolder.a(R.id.iv_download)
        .setOnClickListener(view -> onDownloadClicked(viewHolder, view));
  }

  private void onRewardClicked(c.j viewHolder, View v) {
    // The Integer tag is written by bindVideoItem on every bind.
    final int position = (Integer) viewHolder.a().getTag();
    final RewardedAdManager adManager = RewardedAdManager.getInstance();

    // When getInstance returns null the click has no effect.
    if (adManager != null) {
      adManager.setListener(new RewardedAdManager.RewardedAdAdapter() {
        @Override
        public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
          super.onRewarded(reward);
          // Runs only once the ad reports a reward. It marks the clicked track with true, then
          // shows the download icon as collected and hides v, the reward button that was clicked.
          getViewModel().updateChildState(getViewModel().getItem().tracks.get(position),
                                          true);

          View download = viewHolder.a(R.id.iv_download);
          updateDownloadState((ImageView) download, v, true);
        }
      });
      // Shown after the listener is set, so the reward callback is in place before the ad can
      // finish.
      adManager.showAd();
    }
  }

  private void onDownloadClicked(c.j viewHolder, View v) {
    final int position = (Integer) viewHolder.a().getTag();
    // Looked up in the registry by the whole item plus the row index, the same check that
    // bindVideoItem uses.
    final boolean hasCollected =
        DownloadRegistry.getInstance().isDownloaded(getViewModel().getItem(), position);
    // An already downloaded row opens the download task page and changes no state.
    if (hasCollected)
      new DownloadTaskFragment().show(getHostActivity(), true);
    else {
      // Passes false where the reward path passes true. Both paths then show the row as collected;
      // here v is the download icon itself and the reward button is hidden.
      getViewModel().updateChildState(getViewModel().getItem().tracks.get(position),
                                      false);
      updateDownloadState((ImageView) v, viewHolder.a(R.id.iv_download_fire),
                          true);
    }
  }

  private void bindVideoItem(RecyclerView recyclerView, c.f holder,
                             MediaTrack mediaTrack, int position) {
    // Title example: label "HD", detail "MP4" and suffix "x" give "HD", a separator, "MP4", a
    // second separator and "x". With a null label, no first separator is added and the title
    // starts with "MP4".
    String title = mediaTrack.getLabel() != null ? mediaTrack.getLabel() : "";
    if (mediaTrack.getDetail() != null) {
      if (!TextUtils.isEmpty(title)) {
        title += StringDecoder.decode(new byte[]{}, "");
      }
      title += mediaTrack.getDetail();
    }

    if (mediaTrack.getSuffix() != null) {
      title += StringDecoder.decode(new byte[]{}, "") + mediaTrack.getSuffix();
    }

    // Falls back to a fixed text only when the label, detail and suffix together produced nothing.
    if (TextUtils.isEmpty(title)) title = StringDecoder.decode(new byte[]{}, "");

    holder.a(R.id.tv_video_title, title.toUpperCase());

    // A null or empty size shows the loading text and starts a fetch.
    if (TextUtils.isEmpty(mediaTrack.getSize())) {
      holder.a(R.id.tv_video_size, getString(R.string.loading));

      // Look up the size from the first source off the main thread
      Observable<MediaTrack> mediaTrackM =
          Observable.just(mediaTrack).map((MediaTrack track) -> {
            // Runs on the IO scheduler: it downloads the body of the first URL, parses its leading
            // number, formats it, and writes the result into this same MediaTrack. The size stays
            // empty until then, so rebinding the row before the fetch finishes starts another
            // fetch.
            track.setSize(HttpUtils.formatSize(HttpUtils.parseLeadingLong(
                HttpUtils.fetchBody(track.getUrls()[0]))));
            return track;
          });

      // The updated track reaches updateVideo on the main thread. Errors go to the empty consumer,
      // so on failure the row keeps its loading text. The subscription is handed to runAt along
      // with ON_DESTROY and Disposable::dispose.
      runAt(ON_DESTROY, mediaTrackM.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateVideo, io.reactivex.internal.functions.Functions.emptyConsumer()), io.reactivex.disposables.Disposable::dispose);

    }
    else {
      holder.a(R.id.tv_video_size, mediaTrack.getSize());
    }

    // Set on every bind, so the click handlers of a recycled row read the position of its current
    // track.
    holder.a().setTag(position);

    boolean isCollected =
        DownloadRegistry.getInstance().isDownloaded(getViewModel().getItem(), position);

    updateDownloadState((ImageView) holder.a(R.id.iv_download),
                        holder.a(R.id.iv_download_fire), isCollected);
  }

  private void updateVideo(MediaTrack v) { getViewModel().setChildItem(v); }

  /**
   * Collected shows the eye icon and removes v from the layout with GONE; not collected makes v
   * visible and shows the download icon.
   */
  private void updateDownloadState(ImageView ivImage, View v,
                                   boolean isCollected) {
    if (isCollected) {
      ivImage.setImageResource(R.drawable.ic_eye_24dp);
      v.setVisibility(View.GONE);
    }
    else {
      v.setVisibility(View.VISIBLE);
      ivImage.setImageResource(R.drawable.ic_file_download_red_24dp);
    }
  }

  @Override
  public boolean onEnterAnimation(View view, View contentView, Animation.AnimationListener
      listener) {
    final View container = view.findViewById(R.id.layout_video_info_container);
    // The parent is the view that gets dimmed and that receives background clicks.
    final View parent = (View) container.getParent();
    ((View) container.getParent()).setOnClickListener(this::onBackgroundClicked);
    // The container consumes every touch, so taps inside the sheet never reach the parent's click
    // listener and do not close the page.
    container.setOnTouchListener(VideoInfoFragment::consumeTouch);

    // Waits for a layout pass, because the parent's height is only known after layout.
    container.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                  ViewTreeObserver.OnGlobalLayoutListener() {
                                                                    @Override
                                                                    public void onGlobalLayout() {
                                                                      View content = getView();
                                                                      // The fragment's view can already be gone if the
                                                                      // page was destroyed before this layout happened.
                                                                      if (content == null) return;
                                                                      content.setVisibility(View.VISIBLE);
                                                                      // setY works in parent coordinates, so a y equal to
                                                                      // the parent's height puts the container's top at
                                                                      // the parent's bottom edge, just out of sight.
                                                                      container.setY(parent.getHeight());
                                                                      // Removed on the first call so that later layouts do
                                                                      // not push the container down again. Animating
                                                                      // translationY back to 0 then slides it to its
                                                                      // laid-out position over 300 ms, slowing as it
                                                                      // arrives.
                                                                      container.getViewTreeObserver().removeOnGlobalLayoutListener
                                                                          (this);

                                                                      // Start the animation
                                                                      container.animate()
                                                                          .translationY(0f)
                                                                          .setInterpolator(new
                                                                                                     DecelerateInterpolator())
                                                                          .setListener(toAnimatorListener(listener))
                                                                          .setDuration(300)
                                                                          .start();

                                                                      // Dims the parent over the same 300 ms as the slide,
                                                                      // with alpha rising from 0 to 0x99.
                                                                      ValueAnimator animator = ValueAnimator.ofInt(0, 0x99);
                                                                      animator.setDuration(300);
                                                                      animator.addUpdateListener(animation
                                                                                              -> setBackgroundAlpha
                                                                          (parent,
                                                                           animation));
                                                                      animator.start();
                                                                    }

                                                                    private
                                                                    void
                                                                    setBackgroundAlpha
                                                                        (View
                                                                             view,
                                                                         ValueAnimator
                                                                             animation) {
                                                                      Integer v =
                                                                          (Integer)
                                                                              animation
                                                                                  .getAnimatedValue();
                                                                      // The value becomes the alpha byte with zero RGB, so
                                                                      // 0x99 gives 0x99000000, which is black at 153 of
                                                                      // 255.
                                                                      view.setBackgroundColor(v
                                                                                                  << 24);
                                                                    }
                                                                  });
    // Forces a layout pass so that the global layout listener fires even when the container is
    // already laid out.
    container.requestLayout();

    return true;
  }

  /**
   * Fires only for taps on the parent outside the container, since the container consumes its own
   * touches.
   */
  private void onBackgroundClicked(View v) { close(true); }

  @Override
  public boolean onExitAnimation(View view, View contentView, Animation.AnimationListener
      listener) {

    final View container = view.findViewById(R.id.layout_video_info_container);
    final View parent = (View) container.getParent();

    // The reverse of the entry animation: the sheet moves down by the parent's full height while
    // speeding up, and the dim fades from 0x99 to 0 over the same 300 ms.
    container.animate()
        .translationY(parent.getHeight())
        .setInterpolator(new AccelerateInterpolator())
        .setListener(toAnimatorListener(listener))
        .setDuration(300)
        .start();

    ValueAnimator animator = ValueAnimator.ofInt(0x99, 0x00);
    animator.setDuration(300);
    animator.addUpdateListener(animation -> setBackgroundAlpha(parent, animation));
    animator.start();

    return true;
  }

  // Uses the animated value as the alpha of a black background
  private static void setBackgroundAlpha(View view,
                                         ValueAnimator animation) {
    // For example, an animated value of 0x40 gives the colour 0x40000000.
    Integer v = (Integer) animation.getAnimatedValue();
    view.setBackgroundColor(v << 24);
  }

  @Override
  public boolean coversPageBelow() {
    return false;
  }

  /**
   * Adapts Animator callbacks to an Animation.AnimationListener, passing null because no Animation
   * object exists. Cancel is not forwarded, but an Animator still calls onAnimationEnd after
   * onAnimationCancel, so the listener still receives the end.
   */
  private Animator.AnimatorListener toAnimatorListener(Animation
                                                           .AnimationListener listener) {
    return new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        listener.onAnimationStart(null);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        listener.onAnimationEnd(null);
      }

      @Override
      public void onAnimationCancel(Animator animation) {}

      @Override
      public void onAnimationRepeat(Animator animation) {}
    };
  }

  /**
   * Returns true for every event, which keeps touches on the container from falling through to its
   * parent.
   */
  private static boolean consumeTouch(View view, MotionEvent
      motionEvent) { return true;}
}
