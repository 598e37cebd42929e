package com.beldelin.platform.android;

/**
 * Ends a check on the UI thread: hides the progress dialog and tells the callback, when there is one.
 */
final class UpdateCallbackRunnable implements Runnable {
	final BeldelinUpdater updater;
	final int retcode;
	final String retmsg;

	UpdateCallbackRunnable(BeldelinUpdater updater, int retcode, String retmsg) {
		this.updater = updater;
		this.retcode = retcode;
		this.retmsg = retmsg;
	}

	@Override
	public final void run() {
		BeldelinToastUtil.hideProgressDialog();
		if (updater.callback != null)
			updater.callback.onComplete(retcode, retmsg);
	}
}
