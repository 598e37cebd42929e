/*
 * Turns the updater's answer into a dialog on the updater's activity; the type argument is not
 * stored. Cancel runs UpdateCallbackRunnable directly, which hides the progress dialog and calls
 * the callback with (0, "Update canceled").
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.DialogInterface;

import com.beldelin.platform.widget.BeldelinDialog;

/**
 * The update dialog: "Update" opens the update url; "Cancel", offered only when the update is not
 * forced, reports to the callback.
 */
final class UpdateDialogRunnable implements Runnable {
	final BeldelinUpdater updater;
	final String notice;
	final boolean force;
	final String lastVersion;
	final String url;

	UpdateDialogRunnable(BeldelinUpdater updater, String notice, boolean force, int type,
			String lastVersion, String url) {
		this.updater = updater;
		this.notice = notice;
		this.force = force;
		this.lastVersion = lastVersion;
		this.url = url;
	}

	@Override
	public final void run() {
		Activity activity = updater.activityRef.get();
		// If activityRef no longer holds an activity, no dialog appears and the callback is never
		// called.
		if (activity == null) return;
		BeldelinDialog dialog = new BeldelinDialog(activity);
		// Back and outside touches cannot close it, so for a forced update the Update button is
		// the only exit.
		dialog.setCancelable(false);
		dialog.setTitle("New version " + lastVersion);
		dialog.setMessage(notice);
		dialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				updater.openUrl(url);
			}
		});
		if (!force) {
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					new UpdateCallbackRunnable(updater, 0, "Update canceled").run();
				}
			});
		}
		dialog.show();
	}
}
