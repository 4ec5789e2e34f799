/*
 * A preference fragment that adds no preferences and no behaviour of its own.
 */
package com.soltato.reader;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
}
