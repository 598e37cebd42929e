/*
 * Dialog and toast helpers that post their work to the main looper, so they can be called from any
 * thread. The single progressDialog field tracks at most one dialog at a time.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Progress dialog and toast helpers; each runs on the main looper.
 */
public class BeldelinToastUtil {
	public static Handler handler = new Handler(Looper.getMainLooper());

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(final Context context, final String title, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				// Dismisses any earlier dialog first, so a second show does not lose the reference
				// to a dialog still on screen.
				hide();
				// Indeterminate and not cancelable by the user, so only hideProgressDialog closes
				// it.
				progressDialog = ProgressDialog.show(context, title, msg, true, false);
			}
		});
	}

	public static void hideProgressDialog() {
		handler.post(new Runnable() {
			public void run() {
				hide();
			}
		});
	}

	private static void hide() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinToastUtil", e.getMessage());
			}
		}
		// Cleared even when the dialog was not showing or dismiss threw.
		progressDialog = null;
	}

	public static void showMessage(final Context context, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
