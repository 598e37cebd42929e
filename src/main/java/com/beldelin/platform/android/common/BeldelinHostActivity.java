package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.BeldelinUtil;

/**
 * The one Activity the SDK declares: it hosts the control BeldelinActivityUtil.start was given and
 * forwards its callbacks to it.
 */
public class BeldelinHostActivity extends Activity {
	private BeldelinActivityControl control;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		control = BeldelinActivityUtil.take(getIntent().getIntExtra(BeldelinActivityUtil.EXTRA_ID, 0));
		if (control == null) {
			// Recreated after the process was gone: the control did not survive.
			BeldelinUtil.logd("BeldelinHostActivity", "no control");
			finish();
			return;
		}
		control.activity = this;
		control.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		control.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		control.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		control.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
