package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platformstub.PlatformServer;

/**
 * Starts the platform stand-in and the SDK as a game does: meta-data on the application info,
 * an Activity, Beldelin.init.
 */
public class SdkRule extends ExternalResource {
	public PlatformServer server;
	public Activity activity;
	public final Bundle meta = new Bundle();

	@Override
	protected void before() throws Throwable {
		server = new PlatformServer(0).start();
		meta.putString("Beldelin.url", server.url());
		meta.putString("Beldelin.pid", "1001");
		meta.putString("Beldelin.location", "tw");
		meta.putString("Beldelin.lang", "en");
	}

	/** Sets the meta-data, creates the Activity and calls Beldelin.init. */
	public Activity init() {
		Application app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().metaData = meta;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Beldelin.init(activity);
		return activity;
	}

	/** Runs the main looper until cond holds or 10 s pass. */
	public static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
