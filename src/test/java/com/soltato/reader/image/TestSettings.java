package com.soltato.reader.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltato.reader.AppSettings;

import java.lang.reflect.Field;

/**
 * Preferences that AppSettings reads but has no setter for. AppSettings keeps the context of the
 * first application it saw, and Robolectric makes a new application for every test, so they are
 * written through that same context.
 */
public class TestSettings {

	public static SharedPreferences of(String name) throws Exception {
		Field field = AppSettings.class.getDeclaredField("context");
		field.setAccessible(true);
		return ((Context) field.get(null)).getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
