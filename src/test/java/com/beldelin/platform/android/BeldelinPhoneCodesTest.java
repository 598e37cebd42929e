package com.beldelin.platform.android;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeldelinPhoneCodesTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void metaDataReachesConf() {
		sdk.init();
		assertEquals("1001", Beldelin.getProductId());
		assertEquals(sdk.server.url(), Beldelin.url);
	}
}
