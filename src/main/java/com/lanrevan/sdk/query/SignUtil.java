package com.lanrevan.sdk.query;

import com.beldelin.platform.android.BeldelinUtil;

class SignUtil {
	/** The lowercase hex MD5 of the string. */
	static String sign(String str) {
		return BeldelinUtil.md5(str);
	}
}
