/*
 * Shows a full-screen dialog holding a WebView with JavaScript and cookies on, third-party cookies
 * included, then loads url. Each navigation is checked: the result url is intercepted, and its
 * query becomes the params of a LoginThread. While that thread talks to the server, a progress
 * dialog replaces the page.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinLang;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.common.CompatUtil;

/**
 * Shows the platform's web login page in a WebView. When the page reaches the result url
 * ({Beldelin.url}/twitter/result with the Twitter user as query) the login completes as the
 * native one does; closing the page reports -3.
 */
final class WebLoginRunnable implements Runnable {

	final TwitterSdk sdk;
	final Activity activity;
	final String url;
	final Beldelin.LoginListener listener;

	WebLoginRunnable(TwitterSdk sdk, Activity activity, String url, Beldelin.LoginListener listener) {
		this.sdk = sdk;
		this.activity = activity;
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CompatUtil.setAcceptThirdPartyCookies(cookieManager, webView, true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String page) {
				// Any other page loads normally. The check is a prefix match, so a query or deeper
				// path after /twitter/result still counts.
				if (!page.startsWith(Beldelin.url + "/twitter/result"))
					return false;
				Uri uri = Uri.parse(page);
				Bundle params = new Bundle();
				// Each query name becomes a bundle string holding its first value, so a repeated
				// name keeps only the first.
				for (String key : uri.getQueryParameterNames())
					params.putString(key, uri.getQueryParameter(key));
				dialog.dismiss();
				BeldelinToastUtil.showProgressDialog(activity, "", BeldelinLang.getInstance().loading());
				LoginThread thread = new LoginThread(sdk, activity, listener);
				// Set before start, so run uses these params and skips reading the session.
				thread.params = params;
				thread.start();
				return true;
			}
		});
		// Fires on back only. dismiss on the result path does not trigger it, so a successful
		// redirect never also reports -3.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.onComplete(-3, "login canceled", null);
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(url);
	}

}
