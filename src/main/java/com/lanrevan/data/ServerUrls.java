package com.lanrevan.data;

import com.beldelin.platform.android.BeldelinProxy;

/**
 * Urls of the payment server, from the game's meta-data.
 */
public class ServerUrls {
	/** The "Lanrevan.queryUrl" meta-data; null when it is not set. */
	public static String getQueryUrl() {
		return BeldelinProxy.getInstance().getMetaData().getString("Lanrevan.queryUrl");
	}
}
