package com.beldelin.platform.android;

import android.content.Context;
import android.content.Intent;

/**
 * Downloads the notification's picture into BeldelinNoticeUtil.largeIcon, then posts the
 * notification; a picture that can't be read leaves no large icon.
 */
class NoticeImageTask implements Runnable {
	final String pic;
	final Context context;
	final String msg;
	final Intent intent;
	final String title;

	NoticeImageTask(String pic, Context context, String msg, Intent intent, String title) {
		this.pic = pic;
		this.context = context;
		this.msg = msg;
		this.intent = intent;
		this.title = title;
	}

	public void run() {
		BeldelinNoticeUtil.largeIcon = BeldelinShare.getImageBitmap(pic);
		BeldelinNoticeUtil.showNewNotification(context, msg, intent, title);
	}
}
