package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The part of a screen the SDK shows: BeldelinActivityUtil.start hands it to the host Activity,
 * which sets activity and forwards its callbacks here.
 */
public abstract class BeldelinActivityControl {
	protected Activity activity;

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
