/*
 * Fills the inherited list page with the name of every account of type "com.google" that
 * AccountManager reports, one simple text row per account, in the order AccountManager returns
 * them.
 */
package com.soltato.reader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;

public class AccountListFragment extends ListPageFragment {
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Account[] accounts = AccountManager.get(getActivity())
				.getAccountsByType("com.google");

		int size = accounts.length;
		String[] names = new String[size];
        
        // With no such accounts the array is empty and the list shows no rows.
        for (int i = 0; i < size; i++) {
        	names[i] = accounts[i].name;
        }
        
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}
}
