/*
 * Reacts to a broadcast whose action equals CHOOSER_ACTION by granting a bonus of 2 through
 * ProxyManager and then posting a ChooserEvent on the default EventBus; any other action is
 * ignored.
 */
package io.belnetia.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.StringDecoder;

import io.belnetia.common.util.ProxyManager;
import io.belnetia.events.ChooserEvent;

import org.greenrobot.eventbus.EventBus;

public class ChooserItemBroadcastReceiver extends BroadcastReceiver {

    public static final String CHOOSER_ACTION = StringDecoder.decode(new byte[]{}, "");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (CHOOSER_ACTION.equals(action)) {
            ProxyManager.getInstance().grantBonus(2);
            EventBus.getDefault().post(new ChooserEvent());
        }
    }
}
