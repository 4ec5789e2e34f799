/*
 * Renders provider rows: ArrayAdapter fills text1 with each Provider's toString, that is its name,
 * and getView adds the logo and the site address.
 */
package com.soltato.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class ProviderAdapter extends ArrayAdapter {
	
	final ProviderChooserFragment owner;
	
	ProviderAdapter(ProviderChooserFragment owner, Context context, int resource, int textViewResourceId,
			Provider[] providers) {
		super(context, resource, textViewResourceId, providers);
		
		this.owner = owner;
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses a provider_row view, so the logo and text2 views set
		// below must exist in that layout or the lookups return null.
		View v = super.getView(position, convertView, parent);
		
		Provider provider = (Provider)getItem(position);
		ImageView logo = (ImageView)v.findViewById(R.id.logo);
		logo.setImageResource(provider.iconRes);
		
		TextView url = (TextView)v.findViewById(android.R.id.text2);
		url.setText(provider.url);
		
		return v;
	}
}
