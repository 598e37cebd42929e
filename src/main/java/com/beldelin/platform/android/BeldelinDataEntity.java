package com.beldelin.platform.android;

/**
 * The data part of a platform reply, as JSON text.
 */
public class BeldelinDataEntity {
	private final String data;

	public BeldelinDataEntity(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
