/*
 * Tests OnestoreIAP against a PurchaseClient whose static answer, user, owned and paid fields
 * decide each call's outcome. Each test clears the singleton and the client, sets the public key
 * and initialises the SDK. Init results come through the initOnestore callback and purchase
 * results through BeldelinProxy's purchaseListener; both land in the shared code field, where 99
 * means no answer yet.
 */
package com.beldelin.platform.android.onestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.SdkRule;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OnestoreIAPTest {
	@Rule
	public SdkRule sdk = new SdkRule();
	OnestoreIAP iap;
	int code;
	Intent flow;

	@Before
	public void start() throws Exception {
		// instance is static, so clearing it makes getInstance build a new object with this test's
		// activity and key.
		Field f = OnestoreIAP.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		PurchaseClient.reset();
		sdk.meta.putString("onestore.publickey", "key");
		iap = OnestoreIAP.getInstance(sdk.init());
		BeldelinProxy.getInstance().purchaseListener = (c, m) -> code = c;
	}

	int init() throws Exception {
		code = 99;
		iap.initOnestore((c, m) -> code = c);
		SdkRule.await(() -> code != 99);
		return code;
	}

	int buy() throws Exception {
		code = 99;
		iap.purchase(sdk.activity, "g1", "Gem");
		ShadowActivity a = shadowOf(sdk.activity);
		SdkRule.await(() -> code != 99 || a.peekNextStartedActivityForResult() != null);
		// With no result yet, the purchase flow was started; replaying its intent with request
		// code 1000 and RESULT_OK finishes it.
		if (code == 99) {
			flow = a.getNextStartedActivityForResult().intent;
			iap.onActivityResult(1000, Activity.RESULT_OK, flow);
			SdkRule.await(() -> code != 99);
		}
		return code;
	}

	@Test
	public void initNeedsKeyAndDeliversLeftovers() throws Exception {
		sdk.meta.remove("onestore.publickey");
		// Without onestore.publickey, init gives -5.
		assertEquals(-5, init());
		sdk.meta.putString("onestore.publickey", "key");
		// getOrder creates order BD1001 first, so the owned purchase whose payload is that order
		// id and pid 1001 can be delivered and consumed during init.
		Beldelin.getOrder("onestore", (c, m, d) -> code = c);
		SdkRule.await(() -> code == 0);
		PurchaseClient.owned.add(new PurchaseData("g1", "BD1001___1001"));
		assertEquals(0, init());
		SdkRule.await(() -> PurchaseClient.owned.isEmpty() && sdk.server.order("BD1001").status != "unpaid");
		assertTrue(PurchaseClient.owned.isEmpty());
		assertEquals("delivered", sdk.server.order("BD1001").status);
	}

	@Test
	public void loginNeededStartsLoginThenInitFinishes() throws Exception {
		// Answer 10 makes init ask for login: it gives -1, starts a request with code 2000 and
		// shows a dialog.
		PurchaseClient.answer = 10;
		PurchaseClient.user = "u1";
		PurchaseClient.owned.add(new PurchaseData("g1", "BD9___1001"));
		assertEquals(-1, init());
		ShadowActivity.IntentForResult login = shadowOf(sdk.activity).getNextStartedActivityForResult();
		assertEquals(2000, login.requestCode);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		code = 99;
		// Finishing login reruns init, which hides the dialog and empties owned even though order
		// BD9 is not known to the server.
		iap.onActivityResult(2000, Activity.RESULT_OK, login.intent);
		SdkRule.await(() -> PurchaseClient.owned.isEmpty() && code != 99);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(PurchaseClient.owned.isEmpty());
		assertEquals(1, code); // unknown order refused
	}

	@Test
	public void cancelledLoginHidesTheDialog() throws Exception {
		PurchaseClient.answer = 10;
		assertEquals(-1, init());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A cancelled login result only hides the dialog.
		iap.onActivityResult(2000, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unpaidPurchaseEndsInCancel() throws Exception {
		assertEquals(0, init());
		// With g1 not in paid, the flow ends in -7 and the order stays unpaid; the payload is the
		// order id, three underscores and the pid.
		assertEquals(-7, buy());
		assertEquals("BD1001___1001", flow.getStringExtra("developerPayload"));
		assertEquals("unpaid", sdk.server.order("BD1001").status);
		code = 99;
		// A cancelled result for request 1000 also gives -7.
		iap.onActivityResult(1000, Activity.RESULT_CANCELED, null);
		assertEquals(-7, code);
	}

	@Test
	public void paidPurchaseIsDeliveredAndConsumed() throws Exception {
		assertEquals(0, init());
		// Listing g1 in paid lets the purchase succeed; the order is delivered and the item
		// consumed.
		PurchaseClient.paid.add("g1");
		assertEquals(0, buy());
		assertEquals("delivered", sdk.server.order("BD1001").status);
		SdkRule.await(() -> PurchaseClient.owned.isEmpty());
		assertTrue(PurchaseClient.owned.isEmpty());
	}

	@Test
	public void errorsAndDestroy() throws Exception {
		// init still gives 0 after an onDestroy called before it.
		iap.onDestroy();
		assertEquals(0, init());
		// REMOTE, SECURITY and UPDATE give -4, -5 and -6 in that order.
		int[] answers = {PurchaseClient.REMOTE, PurchaseClient.SECURITY, PurchaseClient.UPDATE};
		for (int i = 0; i < 3; i++) {
			PurchaseClient.answer = answers[i];
			assertEquals(-4 - i, buy());
		}
		PurchaseClient.answer = 0;
		// After onDestroy a purchase gives -4 even with answer 0.
		iap.onDestroy();
		assertEquals(-4, buy());
	}
}
