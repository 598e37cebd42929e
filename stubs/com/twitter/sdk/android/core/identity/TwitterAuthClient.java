/*
 * Stand-in for the Twitter kit's authorization client. authorize asks the Twitter app
 * ("com.twitter.android") for an access token with startActivityForResult; the answer comes back
 * through onActivityResult, which takes any result it is handed as that answer (the app forwards
 * only results of getRequestCode()). No Twitter app exists here: the account signed in to it is what a
 * test's own call gives to signIn, and its token and secret are computed from that user and the
 * consumer key and secret. Before Twitter.initialize the client can't be created (the kit's own
 * client throws then too). Without a user, or when the result is not RESULT_OK, the authorization
 * fails.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static volatile long userId;
    private static volatile String userName;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        if (Twitter.getAuthConfig() == null)
            throw new IllegalStateException("Twitter is not initialized");
    }

    /** A test's own call: the account the Twitter app hands out (a null name: none). */
    public static void signIn(long id, String name) {
        userId = id;
        userName = name;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent().setPackage("com.twitter.android"), getRequestCode());
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public int getRequestCode() {
        return 3001;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null)
            return;
        TwitterAuthConfig auth = Twitter.getAuthConfig();
        String name = userName;
        if (resultCode != Activity.RESULT_OK || name == null || auth == null) {
            callback.failure(new TwitterException("Authorize failed: " + (name == null ? "no Twitter user"
                    : auth == null ? "Twitter is not initialized" : "result " + resultCode)));
            return;
        }
        TwitterSession user = new TwitterSession(userId, name, userId + "-" + hash(auth.consumerKey + userId),
                hash(auth.consumerSecret + userId));
        TwitterCore.getInstance().getSessionManager().setActiveSession(user);
        callback.success(new Result<TwitterSession>(user));
    }

    private static String hash(String s) {
        return Integer.toHexString(s.hashCode());
    }
}
