/*
 * Shows the three supported feed services and routes the user into the matching sign-in flow. A
 * tap stores the service name in AppSettings and replaces the page in AuthorizationActivity: Ridly
 * goes to Google account choice, Fenrira to an AuthFragment whose FeedAuthCallback finishes or
 * returns here, and The Old Reader to the email and password SignInFragment.
 */
package com.soltato.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class ProviderChooserFragment extends ListPageFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		final TextView title = (TextView) view.findViewById(R.id.page_title);
		title.setText(R.string.choose_feed_service);
	  
		// Array order sets row order, and each name must match a string compared in
		// onListItemClick or its row does nothing when tapped.
		Provider[] providers = new Provider[3];
		providers[0] = new Provider("Fenrira", "fenrira.com", R.drawable.fenrira);
		providers[1] = new Provider("Ridly", "ridly.net", R.drawable.ridly);
		providers[2] = new Provider("The Old Reader", "theoldreader.com", R.drawable.theoldreader);
		
		setListAdapter(new ProviderAdapter(this, getActivity(), R.layout.provider_row, android.R.id.text1, providers));
	  
		return view;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A name that matches no branch leaves the page and the settings untouched.
		String name = ((Provider)getListAdapter().getItem(position)).name;
		
		// Each branch stores the service name before showing its sign-in screen; Ridly continues
		// with account choice, Fenrira with AuthFragment.
		if ("Ridly".equals(name)) {
			AppSettings.setFeedService(name);
			((AuthorizationActivity)getActivity()).showFragment(new AccountChooserFragment());
		} else if ("Fenrira".equals(name)) {
			AppSettings.setFeedService(name);
			AuthFragment authFragment = new AuthFragment();
			authFragment.setAuthCallback(new FeedAuthCallback(this));
			
			((AuthorizationActivity)getActivity()).showFragment(authFragment);
		} else if ("The Old Reader".equals(name)) {
			AppSettings.setFeedService(name);
			((AuthorizationActivity)getActivity()).showFragment(new SignInFragment());
		}
	}}
