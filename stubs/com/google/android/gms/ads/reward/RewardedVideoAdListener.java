// Stand-in for AdMob: RewardedVideoAdListener, with the names its implementers use:
// a() loaded, b() opened, c() started, d() closed, e() left application, f() completed.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void a();

    void b();

    void c();

    void d();

    void onRewarded(RewardItem rewardItem);

    void e();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void f();
}
