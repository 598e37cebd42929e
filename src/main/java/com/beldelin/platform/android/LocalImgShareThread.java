package com.beldelin.platform.android;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Shares a local image with the code drawn on it; an unreadable path reports -1.
 */
class LocalImgShareThread extends Thread {
	final BeldelinShare share;
	final String path;
	private final Beldelin.DialogListener listener;
	private final String code;
	private final int fontSize;
	private final int pX;
	private final int pY;
	private final int color;
	final Activity activity;
	private final String dialogTitle;

	LocalImgShareThread(BeldelinShare share, String path, Beldelin.DialogListener listener, String code,
			int fontSize, int pX, int pY, int color, Activity activity, String dialogTitle) {
		this.share = share;
		this.path = path;
		this.listener = listener;
		this.code = code;
		this.fontSize = fontSize;
		this.pX = pX;
		this.pY = pY;
		this.color = color;
		this.activity = activity;
		this.dialogTitle = dialogTitle;
	}

	@Override
	public void run() {
		share(BeldelinShare.loadBitmapFromPath(path));
	}

	/** Draws the code and opens the share screen on the UI thread; no bitmap reports -1. */
	void share(Bitmap bitmap) {
		final Bitmap drawn = bitmap == null ? null
				: BeldelinShare.drawTextOnBitmap(bitmap, code, fontSize, pX, pY, color);
		BeldelinToastUtil.handler.post(new Runnable() {
			public void run() {
				if (drawn != null)
					BeldelinShare.startShare(share, activity, drawn, dialogTitle, listener);
				else if (listener != null)
					listener.onComplete(-1, "分享失败");
			}
		});
	}
}
