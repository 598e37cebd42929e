/*
 * Receives the result of a Twitter authorize request started by TwitterSdk.login. On success it
 * stores the SDK's active session on the shared TwitterSdk, shows a loading dialog and starts a
 * LoginThread with the same activity and listener. On failure it reports code -1 with the
 * exception message and no user data.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinLang;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Bridges the Twitter authorize result to the Beldelin login listener.
 */
final class AuthCallback extends Callback<TwitterSession>{

	final TwitterSdk sdk;
	final Beldelin.LoginListener listener;
	final Activity activity;
	
	AuthCallback(TwitterSdk sdk, Activity activity, Beldelin.LoginListener listener) {
		this.sdk = sdk;
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public final void success(Result<TwitterSession> result) {
		// The session is read from the session manager rather than taken from result.
		sdk.session = TwitterCore.getInstance().getSessionManager().getActiveSession();
		BeldelinToastUtil.showProgressDialog(this.activity, "", BeldelinLang.getInstance().loading());
		new LoginThread(sdk, activity, listener).start();
	}
	
	@Override
	public final void failure(TwitterException exception) {
		listener.onComplete(-1, exception.getMessage(), null);
	}
	
}
