// Stand-in for Firebase Remote Config: FirebaseRemoteConfigSettings (f) and its Builder (f.a_2).
// There is no server to fetch from, so no setting changes anything.
package com.google.firebase.remoteconfig;

public class f {
    f() {
    }

    public static class a_2 {
        // setDeveloperModeEnabled
        public a_2 a(boolean enabled) {
            return this;
        }

        // build
        public f a() {
            return new f();
        }
    }
}
