/*
 * Passes AuthFragment results to the activity: a token saves the account and finishes, a cancel
 * goes back to the provider list.
 */
package com.soltato.reader;

class FeedAuthCallback implements AuthCallback {
	
	final ProviderChooserFragment owner;
	
	FeedAuthCallback(ProviderChooserFragment owner) {
		this.owner = owner;
	}
	
	public void onAccessToken(String token) {
		AuthorizationActivity activity = (AuthorizationActivity)owner.getActivity();
		// A detached fragment gives a null activity, and the token is then dropped.
		if (activity != null) {
			activity.saveAccountAndFinish(token);
		}
	}
	
	public void onCancel() {
		((AuthorizationActivity)owner.getActivity())
			.showFragment(new ProviderChooserFragment());
	}
}
