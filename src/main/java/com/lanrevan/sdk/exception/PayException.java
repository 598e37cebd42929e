package com.lanrevan.sdk.exception;

/**
 * A payment error with the StatusCodes code to report.
 */
public class PayException extends Exception {
	private final int code;

	public PayException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
