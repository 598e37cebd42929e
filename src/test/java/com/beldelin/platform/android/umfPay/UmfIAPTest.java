/*
 * Exercises UmfIAP.purchase from order creation to the payment result under Robolectric. Each
 * outcome reaches BeldelinProxy's purchaseListener, and the closed helper collects these as "code
 * message" strings. pay follows the control's route: the game activity starts
 * BeldelinHostActivity, the host starts the payment screen for result, and the screen answers with
 * what UmfPayment.answerNext scripted. The host then receives that answer. The meta-data decides
 * the merchant id and whether an h5 page opens instead.
 */
package com.beldelin.platform.android.umfPay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.*;
import com.beldelin.platform.android.common.BeldelinHostActivity;
import com.umf.pay.plugin.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UmfIAPTest {
	@Rule
	public SdkRule sdk = new SdkRule();
	final List<String> closed = new ArrayList<>();

	void init() {
		sdk.init();
		BeldelinProxy.getInstance().purchaseListener = (c, m) -> closed.add(c + " " + m);
	}

	void closed(String expected) throws Exception {
		SdkRule.await(() -> !closed.isEmpty());
		// Entries are joined with ";" so two calls from one purchase compare as one string, such
		// as "0 BD1001;0 umf purchase success".
		assertEquals(expected, String.join(";", closed));
		closed.clear();
	}

	void buy(String payType) {
		UmfIAP.purchase(sdk.activity, "Gem", "6.00", payType);
	}

	/** The control's request; the stand-in screen's answer goes back to the host. */
	String pay(String payType, String code) throws Exception {
		buy(payType);
		SdkRule.await(() -> shadowOf(sdk.activity).peekNextStartedActivity() != null);
		Activity host = Robolectric.buildActivity(BeldelinHostActivity.class,
				shadowOf(sdk.activity).getNextStartedActivity()).setup().get();
		var pay = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(6568, pay.requestCode);
		UmfPayment.answerNext(code);
		Activity screen = Robolectric.buildActivity(UmfPayActivity.class, pay.intent).create().get();
		shadowOf(host).receiveResult(pay.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Bundle x = pay.intent.getExtras();
		// Order ids count up from BD1000 by the number of Order.create requests the server has
		// seen: the first purchase is BD1001, the second BD1002.
		String id = "BD" + (1000 + sdk.server.received("Order.create").size());
		// The trade number is "UMF" plus the order id, and the sign sent must be the one the
		// server stored for that order.
		assertEquals("UMF" + id + sdk.server.order(id).sign, x.getString("tradeNo") + x.getString("sign"));
		// For example "6001 alipay": the merchant id comes from meta-data and the channel from the
		// pay type.
		return x.getString("merId") + " " + x.getString("channel");
	}

	@Test
	public void h5PayTypeOfMetaDataOpensThePage() throws Exception {
		sdk.meta.putString("Beldelin.umf_paytype", "h5");
		init();
		buy("wx");
		closed("0 open h5 payment windows");
		Intent view = shadowOf(sdk.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + sdk.server.url() + "/?act=Umf.h5&order_id=BD1001",
				view.getAction() + view.getDataString());
	}

	@Test
	public void unpaidAnswer() throws Exception {
		sdk.meta.putString("Beldelin.umf_merId", "6001");
		init();
		assertEquals("6001 alipay", pay("alipay", null));
		closed("1 umf purchase finish");
	}

	@Test
	public void paidAndCancelledAnswers() throws Exception {
		init();
		// With no umf_merId meta-data the merId extra keeps its default text, and the card pay
		// type is sent as the upay channel.
		assertEquals("UMF_MER_ID_PLACEHOLDER upay", pay("card", "0000"));
		closed("0 BD1001;0 umf purchase success");
		assertEquals("UMF_MER_ID_PLACEHOLDER wx", pay("wx", "040406"));
		closed("999 Gem/6.00");
	}

	@Test
	public void orderErrors() throws Exception {
		// An empty pid fails before any order is made: code 1 with product/price, plus a toast.
		sdk.meta.putString("Beldelin.pid", "");
		init();
		buy("wx");
		closed("1 Gem/6.00");
		assertEquals("channel and pid are needed", ShadowToast.getTextOfLatestToast());
		// An Order.create answer without the expected fields gives -1 with the create-order error,
		// and a stopped server gives -1 with product/price; the three failures show two toasts in
		// all.
		sdk.server.register("Order.create", r -> r.json(0, "ok", "{}"));
		buy("wx");
		closed("-1 umfPurchase create order error");
		sdk.server.stop();
		buy("wx");
		closed("-1 Gem/6.00");
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
