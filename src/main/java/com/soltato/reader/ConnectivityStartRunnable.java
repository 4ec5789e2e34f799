/*
 * When run, starts the application-wide services through the Application singleton.
 */
package com.soltato.reader;

class ConnectivityStartRunnable implements Runnable {
	final ConnectivityReceiver receiver;
	ConnectivityStartRunnable(ConnectivityReceiver receiver) {
		this.receiver=receiver;
	}
	@Override
	public void run() {
		Application.getInstance().startServices();
	}
}
