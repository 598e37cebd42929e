package com.beldelin.platform.android;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Shares a web image: the copy saved under the md5 of its url when there is one, else the image
 * downloaded and saved; the code is drawn on it and the share screen opened on the UI thread.
 */
final class WebImgShareThread extends Thread {
	private final BeldelinShare share;
	private final String md5Url;
	private final String imgUrl;
	private final Activity activity;
	private final Beldelin.DialogListener listener;
	private final String code;
	private final int fontSize;
	private final int pX;
	private final int pY;
	private final int color;
	private final String dialogTitle;

	WebImgShareThread(BeldelinShare share, String md5Url, String imgUrl, Activity activity,
			Beldelin.DialogListener listener, String code, int fontSize, int pX, int pY, int color,
			String dialogTitle) {
		this.share = share;
		this.md5Url = md5Url;
		this.imgUrl = imgUrl;
		this.activity = activity;
		this.listener = listener;
		this.code = code;
		this.fontSize = fontSize;
		this.pX = pX;
		this.pY = pY;
		this.color = color;
		this.dialogTitle = dialogTitle;
	}

	@Override
	public void run() {
		String saveDir = share.saveDir;
		Bitmap bitmap = BeldelinShare.loadBitmapFromPath(saveDir + "/" + md5Url + ".png");
		if (bitmap == null) {
			bitmap = BeldelinShare.getImageBitmap(imgUrl);
			if (bitmap != null)
				BeldelinShare.saveBitmapToFile(activity, bitmap, saveDir, md5Url);
		}
		LocalImgShareThread.share(share, activity, bitmap, code, fontSize, pX, pY, color, dialogTitle, listener);
	}
}
