/*
 * Picks the loading text by the configured lang. Any code starting with "zh" gets Chinese, exactly
 * "ko" gets Korean, and anything else, null included, gets English.
 */
package com.beldelin.platform.android;

/**
 * The SDK's own texts in the game's language (Beldelin.getLang()).
 */
public class BeldelinLang {
	private static BeldelinLang instance;

	public static BeldelinLang getInstance() {
		if (instance == null)
			instance = new BeldelinLang();
		return instance;
	}

	public String loading() {
		String lang = Beldelin.getLang();
		if (lang != null && lang.startsWith("zh"))
			return "加载中……";
		if ("ko".equals(lang))
			return "로드 중...";
		return "Loading...";
	}
}
