/*
 * Plays a local video file in a BetterVideoPlayer. onPageCreated builds a File from the path
 * argument, titles the player's toolbar with the file name, adds a back icon, enables controls and
 * swipe gestures on the activity window, and sets the file's Uri as the source. In full screen the
 * back button forces portrait orientation, and it closes the page only when the player is not full
 * screen.
 */
package io.belnetia.mvvm.view;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.StringDecoder;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import io.belnetia.R;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;

import java.io.File;

@cn.uc.android.lib.easyfragment.annotation.RootLayout(layout = R.layout.fragment_video)
public class VideoPlayerFragment
    extends BaseViewModelFragment {

  public static final String ARG_FILE_PATH = StringDecoder.decode(new byte[]{}, "");

  @cn.uc.android.lib.easyfragment.annotation.InjectView(id = R.id.bvp_player)
  private BetterVideoPlayer player;

  @Override
  public void onPageCreated() {
    super.onPageCreated();
    // A missing path argument yields null, and new File(null) throws NullPointerException.
    final String filePath = getArguments().getString(ARG_FILE_PATH);
    final File file = new File(filePath);

    player.showToolbar();
    player.getToolbar().setNavigationIcon(R.drawable.fm_ic_back);
    player.getToolbar().setNavigationOnClickListener(this::onNavigationClicked);
    player.getToolbar().setTitle(file.getName());

    player.enableControls();
    player.setActivity(getActivity());
    player.setSource(Uri.fromFile(file));
    player.enableSwipeGestures(getActivity().getWindow());
  }

  @Override
  public boolean coversPageBelow() {
    return false;
  }

  private void onNavigationClicked(View v) {
    if (player.isFullScreen())
      com.halilibo.bettervideoplayer.a.OrientationUtils.setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    else
      close(false);
  }

  /**
   * BaseViewModelFragment passes this name to EventLogger whenever it is non-null.
   */
  @Override
  protected String getPageName() {
    return StringDecoder.decode(new byte[]{}, "");
  }
}
