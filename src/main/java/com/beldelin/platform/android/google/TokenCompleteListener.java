/*
 * Adapts a Firebase instance id task to the platform's DialogListener. Each completion calls the
 * listener once, and the failure branch returns early, so the token is never read from a failed
 * task.
 */
package com.beldelin.platform.android.google;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.beldelin.platform.android.Beldelin;

/**
 * Hands the instance id task's outcome to the game: (0, token) or (-1, the error message).
 */
class TokenCompleteListener implements OnCompleteListener<InstanceIdResult> {
  private final Beldelin.DialogListener listener;

  TokenCompleteListener(Beldelin.DialogListener listener) {
    this.listener = listener;
  }

  public void onComplete(Task<InstanceIdResult> task) {
    if (!task.isSuccessful()) {
      listener.onComplete(-1, task.getException().getMessage());
      return;
    }
    listener.onComplete(0, task.getResult().getToken());
  }
}
