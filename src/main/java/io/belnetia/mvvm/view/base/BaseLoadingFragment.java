/*
 * Base for pages whose content area can be swapped with a lazily inflated loading view, with
 * fades, and which can add a toolbar inflated on first use. onCreate derives a view model class
 * from the fragment's class and builds an instance, through ViewModelProviders when usesViewModel
 * returns true and directly otherwise. putValue, putViewValue, putProvider and getViewModel all
 * work on that instance. showLoadingMessage and showContent may be called from any thread, because
 * off the main thread they post their work to it.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.valuebinding.a.g;

import com.StringDecoder;
import io.belnetia.R;
import io.belnetia.common.util.UiUtils;

@cn.uc.android.lib.easyfragment.annotation.RootLayout(layout = R.layout.easyfragment_page_base)
public abstract class BaseLoadingFragment<T extends
    cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel> extends EasyFragment {

  @InjectView(id = R.id.easyfragment_layout_content_container)
  private View contentView;

  private Animation hideAnimation,
      showAnimation;
  private T viewModel;
  protected View loadingView,
      errorView;
  private Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When this yields null, no view model is created, getViewModel returns null, and the put
    // methods throw NullPointerException.
    final Class clazz = cn.uc.android.lib.valuebinding.d.a_2.a(getClass());

    // usesViewModel is false unless a subclass overrides it, so by default the direct construction
    // below is used.
    if (clazz != null && usesViewModel()) {
      viewModel = (T) ViewModelProviders.of(this, new ViewModelProvider.Factory() {
        @Override
        public <U extends ViewModel> U create(Class<U> modelClass) {
          // Classes assignable to b.a_2 are built with their Application constructor, and all
          // others with a no-arg constructor. In this path a failure is rethrown as
          // IllegalArgumentException wrapping the cause.
          if (cn.uc.android.lib.valuebinding.b.a_2.class
              .isAssignableFrom(modelClass)) {
            try {
              return modelClass.getConstructor(Application.class)
                  .newInstance(getActivity().getApplication());
            }
            catch (Exception e) {
              throw new IllegalArgumentException(modelClass.getSimpleName()
                                                     + StringDecoder.decode(new byte[]{}, ""), e);
            }
          }

          try {
            return modelClass.newInstance();
          }
          catch (Exception e2) {
            throw new IllegalArgumentException(e2);
          }
        }
      }).get(clazz);
    }

    // Without a provider, create the view model directly and clear it with the fragment
    if (viewModel == null && clazz != null) {
      try {
        if (cn.uc.android.lib.valuebinding.b.a_2.class.isAssignableFrom(clazz))
          viewModel = (T) clazz.getConstructor(Application.class).newInstance(getActivity()
                                                                              .getApplication());
        else viewModel = (T) clazz.newInstance();
        addLifecycleListener(new LifecycleListener() {
          @Override
          public void onDestroy() {
            viewModel.a();
          }
        });
      }
      catch (Exception e) {
        // A failure here is only printed: the view model stays null and no destroy listener is
        // added.
        e.printStackTrace();
      }
    }
  }

  protected void setToolbarTitle(String title) {
    ensureToolbar();
    toolbar.setTitle(title);
  }

  protected void setNavigationAction(int icon, View.OnClickListener listener) {
    ensureToolbar();
    toolbar.setNavigationIcon(icon);
    toolbar.setNavigationOnClickListener(listener);
  }

  protected void setMenu(int menu, Toolbar.OnMenuItemClickListener listener) {
    ensureToolbar();
    toolbar.inflateMenu(menu);
    toolbar.setOnMenuItemClickListener(listener);
  }

  protected Toolbar getToolbar() {
    ensureToolbar();
    return toolbar;
  }

  /**
   * A ViewStub can be inflated only once, since a second inflate throws IllegalStateException, so
   * the toolbar is cached after the first call.
   */
  private void ensureToolbar() {
    if (toolbar == null) {
      ViewStub toolbarStub = (ViewStub) findView(R.id.easyfragment_stub_layout_header_bar);
      toolbar = toolbarStub.inflate()
          .findViewById(R.id.tb_toolbar);
    }
  }

  protected void showLoading() {
    showLoadingMessage((CharSequence) null);
  }

  protected void showLoadingMessage(CharSequence message) {
    // Compares the main looper with the calling thread's looper to decide whether to run now or
    // post.
    if (getActivity().getMainLooper() == Looper.myLooper()) {
      displayLoading(message);
    }
    else {
      post(() -> showLoadingOnUi(message));
    }
  }

  private void showLoadingOnUi(final CharSequence message) {
    displayLoading(message);
  }

  protected void showContent() {
    // Reads the content view's visibility on the calling thread; if the content is already
    // visible, nothing is posted or animated again.
    if (isContentVisible()) {
      return;
    }

    if (getActivity().getMainLooper() == Looper.myLooper()) {
      displayContent();
    }
    else {
      post(() -> displayContent());
    }
  }

  private void displayLoading(CharSequence message) {
    // Inflated from its stub on the first call and reused after that.
    if (loadingView == null) {
      ViewStub loadingStub = (ViewStub) findView(R.id.easyfragment_stub_loading_layout);
      loadingView = loadingStub.inflate();
    }

    // The content is hidden without an animation, while an error view fades out.
    if (contentView != null && contentView.getVisibility() != View.GONE) {
      contentView.setVisibility(View.GONE);
    }

    if (errorView != null && errorView.getVisibility() != View.GONE) {
      errorView.setVisibility(View.GONE);
      errorView.startAnimation(getHideAnimation());
    }

    TextView tv = loadingView.findViewById(R.id
        .easyfragment_tv_loading_text);
    tv.setVisibility(View.VISIBLE);

    // A null message, which is what showLoading passes, keeps whatever text the view already has.
    if (message != null) {
      tv.setText(message);
    }
    loadingView.setVisibility(View.VISIBLE);
  }

  private void displayContent() {
    if (loadingView != null && loadingView.getVisibility() != View.GONE) {
      loadingView.setVisibility(View.GONE);
      loadingView.startAnimation(getHideAnimation());
    }

    if (errorView != null && errorView.getVisibility() != View.GONE) {
      errorView.setVisibility(View.GONE);
      errorView.startAnimation(getHideAnimation());
    }

    // Fades the content in over 500 ms. contentView is injected, so this assumes the injection has
    // already happened.
    contentView.setVisibility(View.VISIBLE);
    contentView.startAnimation(getShowAnimation());
  }

  protected boolean isContentVisible() {
    return contentView.getVisibility() == View.VISIBLE;
  }

  /**
   * Built on first use and then shared by every view that this fragment animates.
   */
  public Animation getShowAnimation() {
    if (showAnimation == null) {
      showAnimation = new AlphaAnimation(0.0f, 1.0f);
      showAnimation.setDuration(500);
    }
    return showAnimation;
  }

  public Animation getHideAnimation() {
    if (hideAnimation == null) {
      hideAnimation = new AlphaAnimation(1.0f, 0.0f);
      hideAnimation.setDuration(500);
    }
    return hideAnimation;
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The null check covers pages for which onCreate produced no view model.
    if (viewModel != null)
      viewModel.c();
  }


  protected void setViewClickListener(int viewId,
                                      View.OnClickListener listener) {
    findView(viewId).setOnClickListener(listener);
  }

  public void putValue(String key, final cn.uc.android.lib.valuebinding.a.d value) {
    viewModel.a(key, value);
  }

  public void putViewValue(String key, final int id) {
    viewModel.a(key, g.a(findView(id)));
  }

  public <U> void putProvider(String key, final cn.uc.android.lib.valuebinding.a.d.a_2<U> provider) {
    final cn.uc.android.lib.valuebinding.a.d wrapper = new cn.uc.android.lib.valuebinding.a.d(provider);
    viewModel.a(key, wrapper);
  }

  protected T getViewModel() {
    return viewModel;
  }

  @Override
  public void onPagePause() {
    super.onPagePause();
    // Hides the soft keyboard when the page pauses.
    UiUtils.hideKeyboard(getActivity());
  }

  protected boolean usesViewModel() {
    return false;
  }
}
