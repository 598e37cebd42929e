package com.beldelin.platform.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's notice dialog: a title, a message and up to two buttons.
 */
public class BeldelinDialog extends AlertDialog {

	public BeldelinDialog(Context context) {
		super(context);
	}

	public void setNegativeButton(CharSequence label, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, label, listener);
	}

	public void setPositiveButton(CharSequence label, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, label, listener);
	}
}
