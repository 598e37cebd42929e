/*
 * Checks PayStatusQuery.start, which polls the server's Pay.query action for a transaction id and
 * reports to a callback as a BlueMessage. setUp points Lanrevan.queryUrl at the test server and
 * sets the static Client product id, key and operator id. The server's pay helper opens
 * transactions with a product, key and price, and marks them paid or failed. requests filters
 * recorded queries by t_id, so each test can count the polls a transaction caused.
 */
package com.lanrevan.sdk.query;

import static org.junit.Assert.*;

import com.beldelin.platform.android.SdkRule;
import com.lanrevan.data.Messages;
import com.lanrevan.data.StatusCodes;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayStatusQueryTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Before
	public void setUp() {
		sdk.meta.putString("Lanrevan.queryUrl", sdk.server.url() + "/?act=Pay.query");
		sdk.init();
		// The server opens T1 to T4 with p1 and k1, so these values must match for the answers'
		// signature to check out.
		Client.m_sProductId = "p1";
		Client.m_sEncrypt = "k1";
		Client.m_iOperatorId = 7;
	}

	private List<BlueMessage> query(String tid, String payType, int retryCount) {
		List<BlueMessage> got = new ArrayList<>();
		// start reports asynchronously, so the returned list fills later and the tests wait on it.
		PayStatusQuery.start(got::add, tid, sdk.activity, payType, retryCount);
		return got;
	}

	private List<Map<String, String>> requests(String tid) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : sdk.server.received("Pay.query"))
			if (tid.equals(r.get("t_id")))
				found.add(r);
		return found;
	}

	@Test
	public void statusIsPolledUntilFinalOrRetryCount() throws Exception {
		for (String tid : new String[] {"T1", "T2", "T3", "T4"})
			sdk.server.pay.open(tid, "p1", "k1", 300);
		sdk.server.pay.mark("T1", true);
		sdk.server.pay.mark("T2", false);
		// A final status ends polling after one request: T1 is paid, T2 failed.
		List<BlueMessage> paid = query("T1", "line", 5), failed = query("T2", "offline", 5);
		List<BlueMessage> four = query("T3", "card", 4), six = query("T4", "card", 6);
		for (int i = 0; i < 3; i++)
			SdkRule.await(() -> four.size() + six.size() == 2);
		assertEquals(1, paid.size());
		assertEquals(StatusCodes.SUCCESS, paid.get(0).getCode());
		assertEquals("300", paid.get(0).getPrice());
		assertEquals(1, requests("T1").size());
		// The operator id sent follows the pay type: line gives 19, offline 25, and card keeps
		// Client.m_iOperatorId, 7.
		assertEquals("19", requests("T1").get(0).get("operatorId"));
		assertEquals(1, failed.size());
		assertEquals(StatusCodes.FAILED, failed.get(0).getCode());
		assertEquals(1, requests("T2").size());
		assertEquals("25", requests("T2").get(0).get("operatorId"));
		assertEquals(StatusCodes.PENDING, four.get(0).getCode());
		assertEquals("300", four.get(0).getPrice());
		// A pending transaction is reported once as PENDING with its price; retryCount 4 gives
		// four requests, while 6 gives only three.
		assertEquals(4, requests("T3").size());
		assertEquals(StatusCodes.PENDING, six.get(0).getCode());
		assertEquals(3, requests("T4").size());
		assertEquals("7", requests("T4").get(0).get("operatorId"));
	}

	@Test
	public void badParametersSendNothing() throws Exception {
		List<BlueMessage> got = new ArrayList<>();
		// A null callback, a null context or an empty id each send no request; the two calls that
		// have a callback get FAILED with "parameter error".
		PayStatusQuery.start(null, "T5", sdk.activity, "line", 4);
		PayStatusQuery.start(got::add, "T5", null, "line", 4);
		PayStatusQuery.start(got::add, "", sdk.activity, "line", 4);
		SdkRule.await(() -> got.size() == 2);
		for (BlueMessage m : got) {
			assertEquals(StatusCodes.FAILED, m.getCode());
			assertEquals("parameter error", m.getDesc());
		}
		assertTrue(sdk.server.received("Pay.query").isEmpty());
	}

	@Test
	public void badSignatureAndServerErrorFail() throws Exception {
		// T6 is opened with a key other than k1, so the answer's sign check fails without a retry.
		sdk.server.pay.open("T6", "p1", "other", 100);
		List<BlueMessage> signed = query("T6", "line", 4);
		SdkRule.await(() -> signed.size() == 1);
		assertEquals(StatusCodes.FAILED, signed.get(0).getCode());
		assertEquals("sign error", signed.get(0).getDesc());
		// A 500 reply with an empty body fails with Messages.get(45); the two queries make two
		// requests in total.
		sdk.server.register("Pay.query", r -> r.send(500, "text/plain", new byte[0]));
		List<BlueMessage> broken = query("T6", "line", 4);
		SdkRule.await(() -> broken.size() == 1);
		assertEquals(StatusCodes.FAILED, broken.get(0).getCode());
		assertEquals(Messages.get(45), broken.get(0).getDesc());
		assertEquals(2, requests("T6").size());
	}
}
