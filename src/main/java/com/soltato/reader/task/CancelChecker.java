/*
 * Adapts a ClearImageCacheTask to CancelSignal, so image code can poll whether that task was
 * cancelled.
 */
package com.soltato.reader.task;

import com.soltato.reader.image.CancelSignal;

class CancelChecker implements CancelSignal {

	final ClearImageCacheTask owner;
	
	CancelChecker(ClearImageCacheTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean isCancelled() {
		return owner.isCancelled();
	}
	
}
