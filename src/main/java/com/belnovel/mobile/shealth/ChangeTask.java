/*
 * Runs on the executor, loads the rows of its type updated since the last recorded fetch, and
 * hands them to a ChangeCallback.
 */
package com.belnovel.mobile.shealth;

class ChangeTask implements Runnable {
	final ChangeObserver observer;
	final String type;

	ChangeTask(ChangeObserver observer, String type) {
		this.observer = observer;
		this.type = type;
	}

	@Override
	public void run() {
		ChangeCallback callback = new ChangeCallback(this);
		ChangeObservers.loadUpdates(type, this.observer.clientRef.get(), callback);
	}
}
