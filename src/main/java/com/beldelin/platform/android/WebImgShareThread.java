package com.beldelin.platform.android;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Shares a web image: the copy saved under the md5 of its url when there is one, else the image
 * downloaded and saved; the code is drawn on it and the share screen opened on the UI thread.
 */
final class WebImgShareThread extends LocalImgShareThread {
	private final String md5Url;
	private final String imgUrl;

	WebImgShareThread(BeldelinShare share, String md5Url, String imgUrl, Activity activity,
			Beldelin.DialogListener listener, String code, int fontSize, int pX, int pY, int color,
			String dialogTitle) {
		super(share, share.saveDir + "/" + md5Url + ".png", listener, code, fontSize, pX, pY, color,
				activity, dialogTitle);
		this.md5Url = md5Url;
		this.imgUrl = imgUrl;
	}

	@Override
	public void run() {
		Bitmap bitmap = BeldelinShare.loadBitmapFromPath(path);
		if (bitmap == null) {
			bitmap = BeldelinShare.getImageBitmap(imgUrl);
			if (bitmap != null)
				BeldelinShare.saveBitmapToFile(activity, bitmap, share.saveDir, md5Url);
		}
		share(bitmap);
	}
}
