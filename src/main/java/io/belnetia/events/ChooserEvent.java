/*
 * Field-less event that ChooserItemBroadcastReceiver posts after granting a bonus.
 */
package io.belnetia.events;

public class ChooserEvent {
    public ChooserEvent() {
    }
}
