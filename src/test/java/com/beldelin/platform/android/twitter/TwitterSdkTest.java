/*
 * Drives TwitterSdk login through its two paths under Robolectric. On the native path, a started
 * activity's result is forwarded back through onActivityResult. On the web path, a dialog's
 * WebView loads the platform's login page, and its WebViewClient catches the redirect. Each test
 * resets the singleton and the kit's configuration through start, and results collects the
 * listener calls, which await polls until a given count arrives. SdkRule supplies the activity,
 * the manifest meta-data and a local server whose received requests the tests check.
 */
package com.beldelin.platform.android.twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.SdkRule;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TwitterSdkTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	/**
	 * Each login outcome is kept as code, message and user, in arrival order; await returns the
	 * n-th entry.
	 */
	final List<Object[]> results = new ArrayList<>();
	final Beldelin.LoginListener listener = (c, m, u) -> results.add(new Object[] { c, m, u });

	/** A fresh TwitterSdk as a game's first call makes it; keys and the Twitter app as asked. */
	TwitterSdk start(boolean keys, boolean app) throws Exception {
		// Clearing the static singleton through reflection makes getInstance build a new one, so
		// each start reads the meta-data set below instead of reusing an earlier test's instance.
		java.lang.reflect.Field f = TwitterSdk.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// Drops any kit configuration an earlier start left behind, so a run without keys finds
		// none.
		Twitter.initialize(null);
		sdk.meta.putString("Beldelin.Twitter.CONSUMER_KEY", keys ? "ck" : null);
		sdk.meta.putString("Beldelin.Twitter.CONSUMER_SECRET", "cs");
		Activity a = sdk.init();
		if (app) {
			PackageInfo p = new PackageInfo();
			p.packageName = "com.twitter.android";
			shadowOf(a.getPackageManager()).installPackage(p);
		}
		// Sets the sign-in answer to id 0 with no name; a test that sets none of its own gets the
		// "no Twitter user" failure.
		TwitterAuthClient.signIn(0, null);
		return TwitterSdk.getInstance(a);
	}

	/**
	 * Blocks until at least n results exist, then requires exactly n, so a duplicate callback
	 * fails the test; returns the last one.
	 */
	Object[] await(int n) throws InterruptedException {
		SdkRule.await(() -> results.size() >= n);
		assertEquals(n, results.size());
		return results.get(n - 1);
	}

	@Test
	public void nativeLogin() throws Exception {
		TwitterSdk twitter = start(true, true);
		TwitterAuthClient.signIn(42, "alice");
		twitter.login(sdk.activity, listener);
		// The request code is read from the started activity, so the test doesn't depend on its
		// value; null data suffices because the answer comes from the signIn call above.
		twitter.onActivityResult(shadowOf(sdk.activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
		Object[] r = await(1);
		assertEquals(0, r[0]);
		BeldelinEntity user = (BeldelinEntity) r[2];
		// The server receives the Twitter id as the string "42", and Beldelin keeps the returned
		// user as logged in under the Twitter name.
		assertEquals("42", sdk.server.received("Twitter.login").get(0).get("twitterId"));
		assertEquals(user.getUserId(), Beldelin.getUserId());
		assertEquals("alice", Beldelin.getUname());
		assertTrue(Beldelin.isLogin());
	}

	@Test
	public void authorizeFailureForwardingAndLogout() throws Exception {
		TwitterSdk twitter = start(true, true);
		twitter.login(sdk.activity, listener);
		int code = shadowOf(sdk.activity).getNextStartedActivityForResult().requestCode;
		// A result carrying another request code belongs to no pending login and must produce no
		// callback.
		twitter.onActivityResult(code + 1, Activity.RESULT_OK, null);
		assertTrue(results.isEmpty());
		twitter.onActivityResult(code, Activity.RESULT_OK, null);
		assertEquals(1, results.size());
		assertEquals(-1, results.get(0)[0]);
		assertEquals("Authorize failed: no Twitter user", results.get(0)[1]);
		// After logout, a result for the login still pending is dropped: results stays at one and
		// no user is logged in.
		twitter.login(sdk.activity, listener);
		twitter.logout(sdk.activity);
		twitter.onActivityResult(code, Activity.RESULT_OK, null);
		assertEquals(1, results.size());
		assertFalse(Beldelin.isLogin());
	}

	WebView webLogin(TwitterSdk twitter) {
		twitter.login(sdk.activity, listener);
		// Running the main looper lets the login dialog be shown before it is looked up.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		// The WebView is the first child of the dialog's content view.
		return (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void webLoginWithoutKeyOrApp() throws Exception {
		for (boolean keys : new boolean[] { true, false }) {
			// The first round has keys but no app, the second has the app but no keys; either gap
			// sends login to the web page. The second round's outcome is the second entry in
			// results, hence await(keys ? 1 : 2).
			TwitterSdk twitter = start(keys, !keys);
			WebView web = webLogin(twitter);
			String page = shadowOf(web).getLastLoadedUrl();
			assertEquals(sdk.server.url() + "/?act=Twitter.webLogin&pid=1001", page);
			// the browser part: the page's form sends the name, the platform answers with the result url
			HttpURLConnection c = (HttpURLConnection) new URL(page + "&name=bob").openConnection();
			// Not following the redirect leaves the result url in Location;
			// shouldOverrideUrlLoading returning true means the client took it as the login
			// result.
			c.setInstanceFollowRedirects(false);
			String result = c.getHeaderField("Location");
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result));
			Object[] r = await(keys ? 1 : 2);
			assertEquals(0, r[0]);
			assertEquals(((BeldelinEntity) r[2]).getUserId(), Beldelin.getUserId());
			assertEquals("bob", Beldelin.getUname());
			// without keys there is no auth client: logout and a forwarded result do nothing
			twitter.logout(sdk.activity);
			twitter.onActivityResult(3001, Activity.RESULT_OK, null);
		}
		// A third web login, cancelled by the user, reports code -3 as the third result.
		webLogin(TwitterSdk.getInstance(sdk.activity));
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(-3, await(3)[0]);
	}
}
