/*
 * Firebase messaging service that turns incoming push data into reports and notifications and
 * stores the device token. Messages whose data carry version "2" are copied into a Bundle, saved
 * to prefs and reported through BeldelinNoticeUtil. They are then either passed to the registered
 * callback when the app runs in the foreground or shown as a notification. Other messages are
 * shown as a plain notification only while the static receiver flag, set through setIsReceiverMsg,
 * is true.
 */
package com.beldelin.platform.android.google;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinNoticeUtil;
import com.beldelin.platform.android.BeldelinUtil;

public class MessagingService extends FirebaseMessagingService {
  /**
   * Shared by all instances, and it gates only the non-version-2 branch.
   */
  private static boolean receiverEnabled = true;

  public void onMessageReceived(RemoteMessage remoteMessage) {
    BeldelinUtil.logd("beldelinMessagingService", "type:" + remoteMessage.getMessageType() + "  From: " + remoteMessage.getFrom() + ":Date:" + remoteMessage.getData());
    System.out.println("dfp_push:From: " + remoteMessage.getFrom() + ":Date:" + remoteMessage.getData());
    String version = "";
    if (remoteMessage.getData().containsKey("version")) {
      // Concatenating onto "" turns a null stored value into the text "null", which then fails the
      // "2" check.
      version = version + remoteMessage.getData().get("version");
    }

    if ((!TextUtils.isEmpty(version)) && ("2".equals(version))) {
      // The "" + prefix turns a missing batch_id into the string "null" rather than null, both
      // here and in the bundle.
      String batchId = "" + remoteMessage.getData().get("batch_id");
      Bundle message = new Bundle();
      message.putString("status", "1");
      message.putString("t", "" + remoteMessage.getData().get("t"));
      message.putString("batchId", "" + remoteMessage.getData().get("batch_id"));
      message.putString("sign", remoteMessage.getData().get("sign"));

      if (remoteMessage.getData().containsKey("app_event")) {
        message.putString("appEvent", remoteMessage.getData().get("app_event"));
      }

      if (remoteMessage.getData().containsKey("ext")) {
        message.putString("ext", remoteMessage.getData().get("ext"));
      }

      message.putString("isTest", remoteMessage.getData().get("is_test"));
      message.putString("deviceId", BeldelinUtil.getLocalAndroidId(this));
      message.putString("package", getPackageName());
      message.putString("version", version);
      message.putString("pid", Beldelin.getProductId());

      if (remoteMessage.getData().containsKey("attach_path")) {
        message.putString("attachPath", remoteMessage.getData().get("attach_path"));
      }

      BeldelinUtil.savePrefs(this, "push_data", batchId, remoteMessage.getData().toString());
      BeldelinNoticeUtil.reportMsg(this, message);
      String msg = remoteMessage.getData().get("body");
      String title = remoteMessage.getData().get("title");
      // In the foreground no notification is shown; the callback gets the batch id, ext and
      // appEvent, and the last two are null when their keys were absent from the data.
      if (BeldelinUtil.isRunForeground(this))
      {
        if (BeldelinNoticeUtil.callback != null) {
          BeldelinNoticeUtil.callback.onMessageRecived(batchId, message.getString("ext"), message.getString("appEvent"));
        }
      }
      else {
        BeldelinNoticeUtil.showNotification(this, msg, "", title, message);
      }

    }
    else
    {
      // Legacy payloads use the text, href and title keys, and the notification gets an empty
      // Bundle.
      String msg = remoteMessage.getData().get("text");
      String url = remoteMessage.getData().get("href");
      String title = remoteMessage.getData().get("title");
      if (receiverEnabled) {
        BeldelinNoticeUtil.showNotification(this, msg, url, title, new Bundle());
      }
    }
  }

  public static void setIsReceiverMsg(boolean isReceiverMsg) {
    receiverEnabled = isReceiverMsg;
  }

  /**
   * The token is stored under "devicetoken" in the "BeldelinUser" prefs; apply() writes
   * asynchronously.
   */
  public void onNewToken(String token) {
    SharedPreferences sf = getSharedPreferences("BeldelinUser", MODE_PRIVATE);
    sf.edit().putString("devicetoken", token).apply();
  }

  /**
   * Fetches the instance ID asynchronously; TokenCompleteListener, built with the caller's
   * listener, receives the completed task.
   */
  public static void getToken(Beldelin.DialogListener listener) {
    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenCompleteListener(listener));
  }
}
