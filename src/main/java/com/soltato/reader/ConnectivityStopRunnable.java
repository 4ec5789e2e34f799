package com.soltato.reader;

class ConnectivityStopRunnable implements Runnable {
	final ConnectivityReceiver service;
	ConnectivityStopRunnable(ConnectivityReceiver service) {
		this.service=service;
	}
	@Override
	public void run() {
		Application.getInstance().stopServices();
	}
}
