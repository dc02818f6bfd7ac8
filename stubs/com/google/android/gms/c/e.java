// Stand-in for Google Play services Tasks: OnSuccessListener (named e, as the callers name it).
package com.google.android.gms.c;

public interface e<TResult> {
    void onSuccess(TResult result);
}
