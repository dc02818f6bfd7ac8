/*
 * Listener contract extending BaseListener, with a single no-argument callback, onSplashFinished.
 */
package io.belnetia.app;

import com.common.BaseListener;

public interface SplashFinishListener extends BaseListener {

    void onSplashFinished();
}
