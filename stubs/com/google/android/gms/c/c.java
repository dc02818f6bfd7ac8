// Stand-in for Google Play services Tasks: OnCompleteListener (named c, as the callers name it).
package com.google.android.gms.c;

public interface c<TResult> {
    void onComplete(h<TResult> task);
}
