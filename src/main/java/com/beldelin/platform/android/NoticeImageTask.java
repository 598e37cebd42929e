package com.beldelin.platform.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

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
		try {
			InputStream in = new URL(pic).openStream();
			BeldelinNoticeUtil.largeIcon = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			BeldelinUtil.logd("NoticeImageTask", e.getMessage());
			BeldelinNoticeUtil.largeIcon = null;
		}
		BeldelinNoticeUtil.showNewNotification(context, msg, intent, title);
	}
}
