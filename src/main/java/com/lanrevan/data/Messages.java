package com.lanrevan.data;

/**
 * Messages shown for a result, by id.
 */
public class Messages {
	public static String get(int id) {
		switch (id) {
		case 45:
			return "Payment status query failed";
		default:
			return "";
		}
	}
}
