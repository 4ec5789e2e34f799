/*
 * Drives the contextual action bar offered for an image in the content fragment, whose pendingUrl
 * names that image. The only action saves the image. Closing the mode clears the fragment's
 * actionMode and pendingUrl.
 */
package com.soltato.reader;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

class ImageActionModeCallback implements ActionMode.Callback {
	final ContentFragment fragment;
	ImageActionModeCallback(ContentFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // With no pending image URL there is nothing to save, so the mode does not start.
        if (fragment.pendingUrl == null) {
            return false;
        }
        MenuInflater inflater = fragment.getActivity().getMenuInflater();
		inflater.inflate(R.menu.image_gallery_menu, menu);
		return true;
	}
	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Returns false because the menu needs no change after it is inflated.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
    boolean bRC = false;
		switch (menuItem.getItemId()) {
			case R.id.save:
				fragment.saveImage(fragment.pendingUrl);
				// Finishing calls onDestroyActionMode, which clears pendingUrl; saveImage has
				// already received the URL.
				actionMode.finish();
				bRC=true;
		}
		return bRC;
	}
	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		fragment.actionMode = null;
		fragment.pendingUrl = null;
	}
}
