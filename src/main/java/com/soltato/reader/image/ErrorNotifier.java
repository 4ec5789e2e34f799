/*
 * Singleton that passes each error to the registered listeners, calling them synchronously on the
 * caller's thread in the order they were added.
 */
package com.soltato.reader.image;

import com.soltato.reader.error.ErrorType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Notifies listeners of a new error
 */
public class ErrorNotifier {
	private static ErrorNotifier instance = new ErrorNotifier();
	private ArrayList<ErrorListener> listeners = new ArrayList<ErrorListener>();

	private ErrorNotifier() {}

	/**
	 * Returns the singleton instance
	 */
	public static ErrorNotifier getInstance() {
		return instance;
	}

	/**
	 * Notifies listeners that there is a new error
	 */
	public void notifyError(final ErrorType error) {
		Iterator<ErrorListener> it = listeners.iterator();
		while (it.hasNext()) {
			ErrorListener listener = it.next();
			listener.onError(error);
		}
	}

	/**
	 * Adds a listener to notify
	 */
	public void addListener(ErrorListener listener) {
		// A listener equal to one already registered is not added again, so it receives each error
		// only once.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	/**
	 * Removes the listener
	 */
	public void removeListener(ErrorListener listener) {
		// Removing a listener that was never added changes nothing.
		listeners.remove(listener);
	}
}
