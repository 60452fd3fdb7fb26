/*
 * Turns each a(str) call into a ChangeTask on the shared executor, so the rows of the changed type
 * are loaded off the calling thread.
 */
package com.belnovel.mobile.shealth;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

final class ChangeObserver extends com.d.a.a.a.c_2 {
	final ExecutorService executor;
	final WeakReference<com.d.a.a.a.f> clientRef;
	final com.d.a.a.a.f client;

	ChangeObserver(Handler handler, com.d.a.a.a.f client, ExecutorService executor) {
		super(handler);
		this.client = client;
		this.executor = executor;
		this.clientRef = new WeakReference<com.d.a.a.a.f>(this.client);
	}

	@Override
	public void a(String str) {
		ChangeObservers.logger.info(str + " has changed!");

		// A shut-down executor rejects new tasks, so after shutdown a change is only logged.
		if (!executor.isShutdown()) {
			executor.execute(new ChangeTask(this, str));
		}
	}
}
