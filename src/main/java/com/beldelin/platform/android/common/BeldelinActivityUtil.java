/*
 * Passes a control to BeldelinHostActivity through a static id table, because the Intent carries
 * only an int id. start stores the control, and take removes it, so each id is used once.
 */
package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts BeldelinHostActivity for a control; the Activity takes the control back by its id.
 */
public class BeldelinActivityUtil {
	static final String EXTRA_ID = "beldelin_control_id";
	private static final SparseArray<BeldelinActivityControl> controls = new SparseArray<BeldelinActivityControl>();
	private static int nextId = 0;

	public static void start(Context ctx, BeldelinActivityControl control) {
		int id;
		synchronized (controls) {
			// Ids start at 1, so the 0 that getIntExtra returns for a missing extra never matches
			// a control.
			id = ++nextId;
			controls.put(id, control);
		}
		Intent intent = new Intent(ctx, BeldelinHostActivity.class).putExtra(EXTRA_ID, id);
		// A non-Activity context can only start an activity in a new task.
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	static BeldelinActivityControl take(int id) {
		synchronized (controls) {
			BeldelinActivityControl control = controls.get(id);
			controls.remove(id);
			return control;
		}
	}
}
