package com.lanrevan.pay;

/**
 * The result handed to IPayCallback: a StatusCodes code, a description and the price.
 */
public class BlueMessage {
	private int code;
	private String desc;
	private String price;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
