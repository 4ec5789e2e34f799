package com.soltato.reader;

import android.view.View;

import com.soltato.reader.task.NoOpTaskCallback;

/**
 * Completes The Old Reader sign-in: a non-null token saves the account and finishes the activity,
 * and a null result or an error only hides the fragment's progress bar.
 */
class SignInCallback extends NoOpTaskCallback {
	final SignInFragment fragment;
	
	SignInCallback(SignInFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override 
	public void onResult(Object result) {
		if (result != null) {
			((AuthorizationActivity)fragment.getActivity())
				.saveAccountAndFinish((String)result);
		}
		fragment.progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onError(Throwable t) {
		fragment.progressBar.setVisibility(View.GONE);
	}
}
