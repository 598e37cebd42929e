/*
 * Parses a reply body into a Result once, then reads typed fields from its data object. Every
 * failure, bad JSON or a missing field, surfaces as PayException with StatusCodes.FAILED.
 */
package com.lanrevan.core.pay;

import com.lanrevan.data.StatusCodes;
import com.lanrevan.sdk.exception.PayException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payment server's reply: {"retcode":..,"retmsg":..,"data":{..}}.
 */
public class ResponseParser {

	public static Result parse(String body) throws PayException {
		try {
			return new Result(new JSONObject(body));
		} catch (JSONException e) {
			throw new PayException(StatusCodes.FAILED, e.getMessage());
		}
	}

	/** The fields of the reply's data; a missing one throws PayException with the reply's retmsg. */
	public static class Result {
		private final JSONObject reply;
		private final JSONObject data;

		Result(JSONObject reply) {
			this.reply = reply;
			this.data = reply.optJSONObject("data");
		}

		public String getString(String key) throws PayException {
			// A field present as JSON null passes the check, and its value's toString gives the
			// string "null".
			return field(key).toString();
		}

		public int getInt(String key) throws PayException {
			// Checked first, so a missing key reports the reply's retmsg. getInt then fails only
			// on a value that is not a number, such as "abc".
			field(key);
			try {
				return data.getInt(key);
			} catch (JSONException e) {
				throw new PayException(StatusCodes.FAILED, e.getMessage());
			}
		}

		private Object field(String key) throws PayException {
			if (data == null || !data.has(key))
				throw new PayException(StatusCodes.FAILED, reply.optString("retmsg", "no " + key));
			return data.opt(key);
		}
	}
}
