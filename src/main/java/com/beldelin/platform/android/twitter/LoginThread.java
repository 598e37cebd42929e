package com.beldelin.platform.android.twitter;

import android.app.Activity;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Logs the Twitter user into the platform server; the result reaches listener through
 * RegistListenerProxy. The web path sets params from the result url, the native path leaves them
 * null and they are taken from the session.
 */
final class LoginThread extends Thread {

	final TwitterSdk sdk;
	final Beldelin.LoginListener listener;
	Bundle params;

	LoginThread(TwitterSdk sdk, Activity activity, Beldelin.LoginListener listener) {
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (params == null) {
			TwitterSession session = sdk.session;
			params = new Bundle();
			params.putString("twitterId", String.valueOf(session.getUserId()));
			params.putString("name", session.getUserName());
			params.putString("token", session.getToken());
			params.putString("secret", session.getSecret());
		}
		Beldelin.twitterLogin(params, new RegistListenerProxy(this));
	}

}
