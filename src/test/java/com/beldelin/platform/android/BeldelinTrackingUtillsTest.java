/*
 * Checks that BeldelinTrackingUtills sends Tracking.init, Tracking.action and Tracking.error to
 * the server. An action reported while the stored beldelinTrack action setting is 1 never arrives,
 * while one reported at 0 does. A Beldelin.action meta-data value of 4 stops error reports.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeldelinTrackingUtillsTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void reportsInitActionsAndErrors() throws Exception {
		Activity a = sdk.init();
		BeldelinTrackingUtills.init(a);
		SdkRule.await(() -> sdk.server.received("Tracking.init").size() == 1);
		BeldelinTrackingUtills t = BeldelinTrackingUtills.getInstance(a);
		BeldelinUtil.savePrefs(t.context, "beldelinTrack", "action", "1");
		t.reportAction("enterGame", "v", "0");
		BeldelinUtil.savePrefs(t.context, "beldelinTrack", "action", "0");
		t.reportAction("createRole", "v", "0");
		StringBuilder e = new StringBuilder();
		for (int i = 0; i < 12; i++)
			e.append("0123456789");
		t.reportError("login", e.toString(), "f");
		SdkRule.await(() -> sdk.server.received("Tracking.action").size() == 1
				&& sdk.server.received("Tracking.error").size() == 1);
		// Only createRole arrives; enterGame, reported while the setting was 1, was dropped.
		assertEquals(1, sdk.server.received("Tracking.action").size());
		assertEquals("createRole", sdk.server.received("Tracking.action").get(0).get("action"));
		// The 120-character message arrives whole as error_info, while error_title is 50
		// characters long.
		assertEquals(50, sdk.server.received("Tracking.error").get(0).get("error_title").length());
		assertEquals(120, sdk.server.received("Tracking.error").get(0).get("error_info").length());
	}

	@Test
	public void errorReportsFollowTheActionSetting() throws Exception {
		sdk.meta.putString("Beldelin.action", "4");
		Activity a = sdk.init();
		BeldelinTrackingUtills.getInstance(a).reportError("login", "boom", "f");
		// A fixed sleep, because the test proves that nothing is sent and there is no condition to
		// wait for.
		Thread.sleep(300);
		assertEquals(0, sdk.server.received("Tracking.error").size());
	}
}
