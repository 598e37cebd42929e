package com.beldelin.platform.android;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Fetches the game's notice from the platform server; the listener gets retcode, retmsg and
 * the notice data on the UI thread, or -1 when the request or its reply fails.
 */
class NoticeFetchTask extends Thread {
	final BeldelinNoticeUtil.GetNoticeListener listener;

	NoticeFetchTask(BeldelinNoticeUtil.GetNoticeListener listener) {
		this.listener = listener;
	}

	public void run() {
		int code;
		String msg;
		String data = "";
		try {
			Bundle params = new Bundle();
			params.putString("pid", Beldelin.getProductId());
			params.putString("lang", Beldelin.getLang());
			JSONObject json = BeldelinUtil.parseJson(BeldelinUtil.openUrl(
					Beldelin.url + "/?act=Notice.get", "GET", params, ""));
			code = json.getInt("retcode");
			msg = json.optString("retmsg");
			data = json.optString("data");
		} catch (Exception e) {
			code = -1;
			msg = "get notice error:" + e.getMessage();
		}
		final int retcode = code;
		final String retmsg = msg;
		final String notice = data;
		BeldelinToastUtil.handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onComplete(retcode, retmsg, notice);
			}
		});
	}
}
