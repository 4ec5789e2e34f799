/*
 * Lets the user pick one of the device's Google accounts: the inherited account list is shown
 * under a choose-account title, and a tap stores the chosen name and asks AuthorizationActivity to
 * fetch an auth token.
 */
package com.soltato.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class AccountChooserFragment extends AccountListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		final TextView title = (TextView) view.findViewById(R.id.page_title);
		title.setText(R.string.choose_account);
	  
		return view;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter holds the plain account-name strings built by AccountListFragment, so the
		// item casts to String.
		String account = (String)getListAdapter().getItem(position);
		// Stored before the token fetch; AuthTokenCallback reads the account name back from
		// AppSettings.
		AppSettings.setAccountName(account);
		
		((AuthorizationActivity)getActivity()).fetchAuthToken(true);
		}
}
