package com.beldelin.platform.android;

/**
 * Settings from the game's meta-data ("Beldelin." + key) and the platform server's urls:
 * {Beldelin.url}/?act=Area.action followed by the call's own parameters.
 */
public class BeldelinConf {
	private static final BeldelinConf conf = new BeldelinConf();

	public static String getParam(String key) {
		Object value = BeldelinProxy.getInstance().getMetaData().get("Beldelin." + key);
		return value == null ? null : String.valueOf(value);
	}

	public static BeldelinConf getConf() {
		return conf;
	}

	public Api getPushReportApi() {
		return new Api("Push.report");
	}

	public BeldelinConf getUrlConf() {
		return this;
	}

	/**
	 * Empty when no platform url is set.
	 */
	public String getUpdateUrl() {
		return android.text.TextUtils.isEmpty(Beldelin.url) ? "" : new Api("Update.check").buildUrl("");
	}

	public Api twitterWebLoginUrl() {
		return new Api("Twitter.webLogin");
	}

	public static class Api {
		final String act;

		Api(String act) {
			this.act = act;
		}

		public String buildUrl(String extra) {
			return Beldelin.url + "/?act=" + act + extra;
		}

		public String append(String extra) {
			return buildUrl(extra);
		}
	}
}
