package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ReaderTestRunner.class)
public class MainActivityTest {

	@Test
	public void signedOutStartOpensSignIn() throws Exception {
		AppRun.setUp(false);
		MainActivity activity = AppRun.launch().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void signedInStartShowsTagsAndItems() throws Exception {
		AppRun.setUp(true);
		final MainActivity activity = AppRun.launch().get();
		AppRun.waitFor("items", () -> {
			ListView list = (ListView) activity.findViewById(R.id.frag_items).findViewById(android.R.id.list);
			return list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
	}
}
