/*
 * Base for pages with an optional view model and screen logging. onCreate derives a view model
 * class from the fragment's class and builds an instance, through ViewModelProviders when
 * usesViewModel returns true and directly otherwise; putValue, putProvider and getViewModel use
 * that instance. Entering or resuming a page passes getPageName to EventLogger.logScreen, and
 * hiding the page or destroying its view passes the same name to EventLogger.setUserId.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.valuebinding.a.d;

import com.StringDecoder;
import io.belnetia.analytics.EventLogger;
import io.belnetia.common.util.UiUtils;

public abstract class BaseViewModelFragment<T extends
    cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel> extends EasyFragment {

  private T viewModel;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When this yields null, getViewModel returns null and the put methods throw
    // NullPointerException.
    final Class clazz = cn.uc.android.lib.valuebinding.d.a_2.a(getClass());

    if (clazz != null && usesViewModel()) {
      viewModel = (T) ViewModelProviders.of(this, new ViewModelProvider.Factory() {
        @Override
        public <U extends ViewModel> U create(Class<U> modelClass) {
          if (cn.uc.android.lib.valuebinding.b.a_2.class.isAssignableFrom(modelClass)) {
            try {
              return modelClass.getConstructor(Application.class)
                  .newInstance(getActivity().getApplication());
            }
            catch (Exception e) {
              // Only classes assignable to b.a_2 take this Application constructor path, and its
              // failures are rethrown as IllegalArgumentException.
              throw new IllegalArgumentException(modelClass.getSimpleName() + StringDecoder.decode(new byte[]{}, ""), e);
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
        // A failure is only printed, which leaves the view model null and registers no destroy
        // listener.
        e.printStackTrace();
      }
    }
  }

  public void putValue(String key, final d value) {
    viewModel.a(key, value);
  }

  public <U> void putProvider(String key, final d.a_2<U> provider) {
    final d wrapper = new d(provider);
    viewModel.a(key, wrapper);
  }

  protected T getViewModel() {
    return viewModel;
  }

  @Override
  public void onPagePause() {
    super.onPagePause();
    UiUtils.hideKeyboard(getActivity());
  }

  protected boolean usesViewModel() {
    return false;
  }

  @Override
  public void onPageEntered() {
    super.onPageEntered();
    String pageName = getPageName();
    // A null page name turns off logging for this callback; each of the four page callbacks makes
    // the same check.
    if (pageName != null) {
      EventLogger.logScreen(pageName);
    }
  }

  @Override
  public void onPageDestroyView() {
    super.onPageDestroyView();
    String pageName = getPageName();
    if (pageName != null) {
      EventLogger.setUserId(pageName);
    }
  }

  @Override
  public void onPageHide() {
    super.onPageHide();
    String pageName = getPageName();
    if (pageName != null) {
      EventLogger.setUserId(pageName);
    }
  }

  @Override
  public void onPageResume() {
    super.onPageResume();

    String pageName = getPageName();
    if (pageName != null) {
      EventLogger.logScreen(pageName);
    }
  }

  /**
   * Must be implemented by every subclass; return null to skip all of the EventLogger calls above.
   */
  protected abstract String getPageName();
}
