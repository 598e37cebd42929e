package com.lanrevan.data;

public class OperatorIds {
	/** Sent instead of the client's operator when bank charge is on. */
	public static final int BANK = 16;
}
