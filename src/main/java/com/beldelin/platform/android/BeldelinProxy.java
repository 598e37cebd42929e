package com.beldelin.platform.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Holds the application context Beldelin.init was given and the game's purchase listener.
 */
public class BeldelinProxy {
	private static BeldelinProxy instance;

	Context context;

	/** Hears the end of each purchase (Beldelin.purchaseClose). */
	public Beldelin.DialogListener purchaseListener;

	private BeldelinProxy() {
	}

	public static BeldelinProxy getInstance() {
		if (instance == null)
			instance = new BeldelinProxy();
		return instance;
	}

	/**
	 * The application's meta-data; empty before init or when the app has none.
	 */
	public Bundle getMetaData() {
		Bundle meta = null;
		if (context != null) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				meta = info.metaData;
			} catch (PackageManager.NameNotFoundException e) {
				BeldelinUtil.logd("BeldelinProxy", e.getMessage());
			}
		}
		return meta == null ? new Bundle() : meta;
	}
}
