/*
 * Decides how a Twitter login runs and holds the Twitter state shared by one lazily built
 * instance. Its constructor initializes the Twitter core only when both consumer metadata keys are
 * set and the Twitter SDK is present. login uses the native authorize flow when the core is
 * initialized and the Twitter app is installed, and otherwise posts a WebLoginRunnable on the UI
 * handler. The hosting activity must pass its results to onActivityResult so the native flow can
 * finish.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinConf;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.List;

public class TwitterSdk {

	private static TwitterSdk instance = null;
	private TwitterAuthClient authClient;
    private boolean initialized = false;
	
	/**
	 * Both metadata keys must be non-empty. Otherwise the core is never initialized and every
	 * login takes the web path. initialized also stays false when Beldelin.hasTwitterSdk() is false.
	 */
	private TwitterSdk(Context c) {
		Bundle meta = BeldelinProxy.getInstance().getMetaData();

		String consumerKey = meta.getString("Beldelin.Twitter.CONSUMER_KEY");
		if (TextUtils.isEmpty(consumerKey)) {
			BeldelinUtil.logd("beldelin.TwitterSdk", "Beldelin.Twitter.CONSUMER_KEY is null");
			initialized = false;
			return;
		}
		String consumerSecret = meta.getString("Beldelin.Twitter.CONSUMER_SECRET");
		if (TextUtils.isEmpty(consumerSecret)) {
			BeldelinUtil.logd("beldelin.TwitterSdk", "Beldelin.Twitter.CONSUMER_SECRET is null");
			initialized = false;
			return;
		}

		if(Beldelin.hasTwitterSdk()) {
			Twitter.initialize(new TwitterConfig.Builder(c)
					.logger(new DefaultLogger(Log.DEBUG))
					.twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
					.debug(Beldelin.isDebug())
					.build());
			initialized = true;
		}
	}
	
	/**
	 * Creation is lazy and unsynchronized, so the Context of the first call decides initialization
	 * and later arguments are ignored.
	 */
	public static TwitterSdk getInstance(Context c) {
		if(instance == null) {
			instance = new TwitterSdk(c);
		}
		return instance;
	}
	
	public void login(final Activity activity, final Beldelin.LoginListener loginListener) {
		if(Beldelin.hasTwitterSdk()) {
			// toTwitterApp starts equal to initialized and is overwritten below only by the
			// installed-app check, so an uninitialized core goes straight to the web path.
			boolean toTwitterApp = initialized;
			if(!initialized) {
				BeldelinUtil.logd("beldelin.TwitterSdk", "Twitter core is not initialized,please check CONSUMER_KEY and CONSUMER_SECRET");
			} else {
				// Collects every installed package name; a device listing com.twitter.android
				// keeps toTwitterApp true, while a null list leaves it false.
				List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
				List<String> packageNames = new ArrayList<String>();
				if(packages!=null) {
					for(int i=0;i<packages.size();i++) {
						packageNames.add(packages.get(i).packageName);
					}
				}
				if(!(toTwitterApp = packageNames.contains("com.twitter.android"))){
					BeldelinUtil.logd("beldelin.TwitterSdk", "Twitter client is not installed");
				}
			}
			if(toTwitterApp) {
				TwitterAuthClient client = this.getAuthClient();
				// Cancels any pending authorize before starting a new one.
				client.cancelAuthorize();
				client.authorize(activity, new AuthCallback(this, activity, loginListener));
				return;
			}
		}
        try {
            // Web path, reached when the Twitter SDK is absent, the core is uninitialized or the
            // app is missing: the product id is appended to the configured URL and the runnable is
            // posted to the UI handler. Any exception while building or posting reports -2 to the
            // listener.
            String url = BeldelinConf.getConf().twitterWebLoginUrl()
                    .append("&pid=" + Beldelin.getProductId());
            BeldelinUtil.logd("beldelin.TwitterSdk", url);
            BeldelinToastUtil.handler.post(new WebLoginRunnable(this, activity, url, loginListener));
        } catch (Exception e) {
            loginListener.onComplete(-2, "start WebLogin failed", null);
            BeldelinUtil.logd("beldelin.TwitterSdk", "start WebLogin failed");
        }
	}
	
	public void logout(Context c) {
		if(Beldelin.hasTwitterSdk() && initialized) {
			this.getAuthClient().cancelAuthorize();
		}
	}
	
	/**
	 * Lazily creates the client, rechecking under the class lock so two racing callers do not both
	 * build one.
	 */
	private TwitterAuthClient getAuthClient() {
		if(this.authClient == null) {
			synchronized(TwitterSdk.class) {
				if(this.authClient==null) {
					try {
						this.authClient = new TwitterAuthClient();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return this.authClient;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying the auth client's own request code are forwarded, and only when
		// the core is initialized (else no auth client can be created).
		if (initialized && requestCode == this.getAuthClient().getRequestCode()) {
			this.getAuthClient().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Written by AuthCallback.success with the SDK's active session after a native authorize
	 * succeeds.
	 */
	TwitterSession session;

}
