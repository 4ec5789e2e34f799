/*
 * Sign-in page for The Old Reader: inflates the form, starts with the progress bar hidden and
 * wires the sign-in button to SignInClickListener, which reaches this fragment's progressBar and
 * callback when a click starts a task.
 */
package com.soltato.reader;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.soltato.reader.task.NoOpTaskCallback;

public class SignInFragment extends Fragment {
	ProgressBar progressBar;
	
	/**
	 * Created with the fragment, so every task started by a click reports back through the same
	 * SignInCallback.
	 */
	NoOpTaskCallback callback = new SignInCallback(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.sign_in_page, null);
		
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		final View signIn = view.findViewById(R.id.sign_in);
		signIn.setOnClickListener(new SignInClickListener(this, view));
		
	  return view;
	}
}
