// Stand-in for AdMob: RewardItem, the reward a watched rewarded video pays (only ever made by a test).
package com.google.android.gms.ads.reward;

/**
 * A class here; in the SDK RewardItem is an interface with getType and getAmount, which this
 * lacks.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
