package com.lanrevan.sdk.query;

import android.content.Context;
import android.os.Bundle;

import com.beldelin.platform.android.BeldelinUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Posts the query's parameters form-encoded to the query url.
 */
class PayRequestSender {

	static class Response {
		private final String body;

		Response(String body) {
			this.body = body;
		}

		String getBody() {
			return body;
		}
	}

	/** signed is the string the request's signature was made from; it is only logged. */
	static Response send(Context context, String url, String signed, Map<?, ?> params) throws IOException {
		Bundle bundle = new Bundle();
		for (Map.Entry<?, ?> entry : params.entrySet())
			bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		BeldelinUtil.logd("PayRequestSender", url + " " + signed);
		return new Response(BeldelinUtil.openUrl(url, "POST", bundle, null));
	}
}
