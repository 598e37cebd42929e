package com.beldelin.platform.android.common;

import com.beldelin.platform.android.BeldelinToastUtil;

/**
 * Uploads the picked file off the UI thread, then on the UI thread hides the progress dialog,
 * finishes the activity and hands the result to onComplete.
 */
final class UploadThread extends Thread {
	private final ImgUploader uploader;
	private final String picturePath;

	UploadThread(ImgUploader uploader, String picturePath) {
		this.uploader = uploader;
		this.picturePath = picturePath;
	}

	@Override
	public void run() {
		final String result = uploader.uploadFile(picturePath);
		BeldelinToastUtil.handler.post(new Runnable() {
			public void run() {
				BeldelinToastUtil.hideProgressDialog();
				uploader.activity.finish();
				uploader.onComplete(result);
			}
		});
	}
}
