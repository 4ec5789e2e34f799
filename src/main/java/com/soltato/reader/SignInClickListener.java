/*
 * Starts a sign-in from the email and password fields: builds an AuthClient for The Old Reader
 * server, runs it through OldReaderSignInTask with the fragment's callback, and shows the progress
 * bar until that callback hides it.
 */
package com.soltato.reader;

import android.view.View;
import android.widget.EditText;

import com.sybera.AuthClient;
import com.soltato.reader.image.TokenSource;

class SignInClickListener implements View.OnClickListener {
	final SignInFragment fragment;
	final View rootView;
	
	SignInClickListener(SignInFragment fragment, View rootView) {
		this.fragment = fragment;
		this.rootView = rootView;
	}
	
	public void onClick(View v) {
		// The email is trimmed, but the password is kept exactly as typed.
		final String user = ((EditText) rootView.findViewById(R.id.email)).getText().toString().trim();
		final String password = ((EditText) rootView.findViewById(R.id.password)).getText().toString();
		
		AuthClient client = new AuthClient(AppSettings.serverUrl("https://theoldreader.com"), user, password);
		new OldReaderSignInTask(fragment.callback).execute(new TokenSource[]{client});
		
		fragment.progressBar.setVisibility(View.VISIBLE);
	}
}
