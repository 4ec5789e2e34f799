/*
 * When run, stops the application-wide services through the Application singleton.
 */
package com.soltato.reader;

class ConnectivityStopRunnable implements Runnable {
	final ConnectivityReceiver receiver;
	ConnectivityStopRunnable(ConnectivityReceiver receiver) {
		this.receiver=receiver;
	}
	@Override
	public void run() {
		Application.getInstance().stopServices();
	}
}
