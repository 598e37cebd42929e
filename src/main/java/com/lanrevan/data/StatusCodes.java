package com.lanrevan.data;

/**
 * Status of a transaction, as the payment server answers it and BlueMessage reports it.
 */
public class StatusCodes {
	public static final int SUCCESS = 1;
	public static final int FAILED = -1;
	public static final int PENDING = 2;
	public static final int PROCESSING = 3;
}
