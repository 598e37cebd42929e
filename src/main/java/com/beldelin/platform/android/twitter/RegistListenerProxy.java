/*
 * Forwards a registration result unchanged to the login listener held by the given LoginThread,
 * after hiding the shared progress dialog.
 */
package com.beldelin.platform.android.twitter;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinToastUtil;

final class RegistListenerProxy implements Beldelin.RegistListener {

	final LoginThread thread;

	RegistListenerProxy(LoginThread thread) {
		this.thread = thread;
	}
	
	@Override
	public final void onComplete(int retCode, String retMsg, BeldelinEntity userInfo) {
		BeldelinToastUtil.hideProgressDialog();
		thread.listener.onComplete(retCode, retMsg, userInfo);
	}

}
