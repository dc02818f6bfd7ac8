// Stand-in for Google Play services Tasks: Task (named h, as the callers name it).
// A task completes once; its listeners run on the main looper, at once if it is already complete.
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class h<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private boolean successful;
    private TResult result;

    public static <T> h<T> forResult(T result) {
        h<T> task = new h<>();
        task.setResult(result);
        return task;
    }

    public synchronized void setResult(TResult result) {
        this.result = result;
        successful = true;
        complete = true;
        for (Runnable listener : pending) {
            post(listener);
        }
        pending.clear();
    }

    // isSuccessful
    public synchronized boolean b() {
        return complete && successful;
    }

    // addOnCompleteListener
    public h<TResult> a(c<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    // addOnSuccessListener
    public h<TResult> a(e<TResult> listener) {
        whenComplete(() -> {
            if (successful) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    private synchronized void whenComplete(Runnable listener) {
        if (complete) {
            post(listener);
        } else {
            pending.add(listener);
        }
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }
}
