package com.soltato.reader;

import java.util.HashSet;

/**
 * Receives the ids collected while ReaderSource.markAsRead runs.
 */
public interface SetReceiver {
	void onIdsCollected(HashSet set);
}
