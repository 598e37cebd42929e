package com.lanrevan.pay;

/**
 * What the payment code set up for this game: the product id, the signing key, the operator id
 * and the bank-charge switch.
 */
public class Client {
	public static String m_sProductId;
	public static String m_sEncrypt;
	public static int m_iOperatorId;
	public static BankChargeInfo m_BankChargeInfo = new BankChargeInfo();

	public static class BankChargeInfo {
		public boolean enabled;
	}

	public static String getProductId() {
		return m_sProductId;
	}

	public static String getEncrypt() {
		return m_sEncrypt;
	}
}
