// Stand-in for Google Play services Tasks: Task (named h, as the callers name it).
// Every task is made complete; its listeners run on the main looper.
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

public class h<TResult> {
    private final TResult result;

    private h(TResult result) {
        this.result = result;
    }

    public static <T> h<T> forResult(T result) {
        return new h<>(result);
    }

    // isSuccessful
    public boolean b() {
        return true;
    }

    // addOnCompleteListener
    public h<TResult> a(c<TResult> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    // addOnSuccessListener
    public h<TResult> a(e<TResult> listener) {
        post(() -> listener.onSuccess(result));
        return this;
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }
}
