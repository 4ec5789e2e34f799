/*
 * Base list page for the account and provider choosers: inflates the shared list_page layout, in
 * which those subclasses find their page_title view.
 */
package com.soltato.reader;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ListPageFragment extends ListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_page, null);
		
		return view;
	}
}
