// Stand-in for AdMob: AdRequest under the name d the callers use, with its Builder d.a_2 (a() build).
package com.google.android.gms.ads;

public class d extends AdRequest {
    d() {
    }

    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
