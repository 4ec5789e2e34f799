package com.soltato.reader;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

class TagsActionModeCallback implements ActionMode.Callback {

    final TagsFragment fragment;

    TagsActionModeCallback(TagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // nothing selected, deny start
        if (this.fragment.selectedItem == null) {
            return false;
        }

        this.fragment.updateActionModeTitle(mode);

        // open tag context menu
        MenuInflater inflater = this.fragment
                .getActivity().getMenuInflater();
        inflater.inflate(R.menu.tag_context_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (this.fragment.selectedItem != null
                && this.fragment.selectedItem.type == 2) {
            menu.findItem(R.id.settings)
                    .setVisible(false);
        } else {
            menu.findItem(R.id.delete)
                    .setTitle(R.string.unsubscribe);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean consumed = false;

        if (this.fragment.selectedItem == null)
            return true;

        switch (item.getItemId()) {
            case R.id.settings:
                consumed = true;
                this.fragment.openSettings(this.fragment.selectedItem);
                mode.finish();
                break;
            case R.id.rename:
                consumed = true;
                this.fragment.showEditDialog(this.fragment.selectedItem);
                mode.finish();
                break;
            case R.id.delete:
                consumed = true;
                this.fragment.showOptionsDialog(this.fragment.selectedItem);
                mode.finish();
                break;
            case R.id.refresh:
                consumed = true;
                this.fragment.markAsRead(this.fragment.selectedItem);
                mode.finish();
                break;
            default:
                break;
        }

        return consumed;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.fragment.actionMode = null;
        this.fragment.selectedItem = null;
    }

}
