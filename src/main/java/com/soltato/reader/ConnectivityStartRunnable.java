package com.soltato.reader;

class ConnectivityStartRunnable implements Runnable {
	final ConnectivityReceiver service;
	ConnectivityStartRunnable(ConnectivityReceiver service) {
		this.service=service;
	}
	@Override
	public void run() {
		Application.getInstance().startServices();
	}
}
