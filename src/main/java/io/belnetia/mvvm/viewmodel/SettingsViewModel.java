/*
 * Wraps the QueueManager singleton of BrowserTab items for binding. addItem republishes the whole
 * list under SETTINGS_KEY, and refreshCurrent publishes change code 4 for the current tab.
 * removeItem publishes nothing, so a caller wanting the view updated calls publishState.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Activity;

import cn.uc.android.lib.valuebinding.change.ListChange;
import cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel;

import com.StringDecoder;

import io.belnetia.pojo.BrowserTab;
import io.belnetia.pojo.QueueManager;

public class SettingsViewModel extends BindingViewModel {
    public static final String SETTINGS_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String SETTINGS_TARGET_KEY = StringDecoder.decode(new byte[]{}, "");
    private QueueManager settings = QueueManager.getInstance();

    public void addItem(BrowserTab tab) {
        settings.add(tab);
        publishState();
    }

    public BrowserTab getCurrent() {
        return settings.getCurrent();
    }

    public void removeItem(BrowserTab tab) {
        settings.remove(tab);
    }

    public void publishState() {
        setValue(SETTINGS_KEY, settings.getItems());
    }

    /**
     * Does nothing when getCurrent returns null.
     */
    public void refreshCurrent() {
        BrowserTab current = getCurrent();
        if (current != null) {
            setValue(SETTINGS_KEY, ListChange.of(4, current));
        }
    }

    public void showTarget(Activity activity) {
        settings.create(activity, SETTINGS_TARGET_KEY);
    }

}
