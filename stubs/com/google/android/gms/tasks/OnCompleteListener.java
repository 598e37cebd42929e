/*
 * Stand-in for the Google Play services OnCompleteListener (a vendor SDK no registry serves).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
