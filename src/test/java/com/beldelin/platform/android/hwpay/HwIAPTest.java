/*
 * Tests the hwpay purchase path. HwIAP.purchase creates an Order.create on the server with the
 * hwpay meta-data in its ext, then hands signed parameters to HwPayTask. HwPayTask's answer
 * reaches the game through BeldelinProxy's purchaseListener, which buy awaits on code.
 */
package com.beldelin.platform.android.hwpay;

import static org.junit.Assert.*;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.SdkRule;
import com.huawei.oversea.pay.api.HwPayTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HwIAPTest {
	@Rule
	public SdkRule sdk = new SdkRule();
	Integer code;

	@Before
	public void setUp() {
		sdk.meta.putString("Beldelin.hwpay.payID", "900086000");
		sdk.meta.putString("Beldelin.hwpay.appID", "app7");
		sdk.meta.putString("Beldelin.hwpay.currency", "USD");
		sdk.meta.putString("Beldelin.hwpay.siteId", "site3");
		sdk.meta.putString("Beldelin.hwpay.country", "TW");
		// The hwpay meta-data must be in place before init for the order's ext fields to carry it.
		sdk.init();
		BeldelinProxy.getInstance().purchaseListener = (c, m) -> code = c;
	}

	int buy() throws Exception {
		code = null;
		// The price 199 is sent on as amount 1.99 in both the order and the pay request.
		HwIAP.purchase(sdk.activity, "Gem", "199");
		SdkRule.await(() -> code != null);
		return code;
	}

	@Test
	public void purchaseSendsOrderAndHearsUnpaid() throws Exception {
		// With no answer queued the payment stays unpaid, which gives -4.
		assertEquals(-4, buy());
		Map<String, String> sent = sdk.server.received("Order.create").get(0);
		assertEquals("hwpay", sent.get("channel"));
		assertEquals("1001", sent.get("pid"));
		JSONObject ext = new JSONObject(sent.get("ext"));
		assertEquals("1.99", ext.getString("amount"));
		assertEquals("900086000", ext.getString("userID"));
		assertEquals("app7", ext.getString("applicationID"));
		assertEquals("site3", ext.getString("siteId"));
		assertEquals("TW", ext.getString("country"));
		assertEquals("Gem", ext.getString("productName"));
		assertEquals(sdk.server.url() + "/hwpay/payinterface.php", ext.getString("url"));
		Map<String, String> pay = HwPayTask.lastParams;
		// The sign given to the pay task must be the one the server stored for that requestId.
		assertEquals(sdk.server.order(pay.get("requestId")).sign, pay.get("sign"));
		// extReserved joins pid 1001 and currency USD with two underscores.
		assertEquals("1001__USD", pay.get("extReserved"));
		assertEquals("1.99", pay.get("amount"));
	}

	@Test
	public void paidAndFailedResultsReachTheGame() throws Exception {
		// answerNext sets the next result: PAID gives 0, FAILED gives -3.
		HwPayTask.answerNext(HwPayTask.PAID);
		assertEquals(0, buy());
		HwPayTask.answerNext(HwPayTask.FAILED);
		assertEquals(-3, buy());
	}

	@Test
	public void refusedOrBadOrderEndsInMinusOne() throws Exception {
		// A refused order gives -1 and a toast with the server message; this ok reply with only an
		// order_id also gives -1, with the plain toast.
		sdk.server.register("Order.create", r -> r.json(1, "no stock", null));
		assertEquals(-1, buy());
		SdkRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Generate order failed:no stock,please try again later.", ShadowToast.getTextOfLatestToast());
		sdk.server.register("Order.create", r -> r.json(0, "ok", "{\"order_id\":\"BD1\"}"));
		assertEquals(-1, buy());
		SdkRule.await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Generate order failed,please try again later.", ShadowToast.getTextOfLatestToast());
		code = null;
		// purchaseClose reports -1 to the purchase listener as well.
		Beldelin.purchaseClose("closed");
		assertEquals(-1, (int) code);
	}
}
