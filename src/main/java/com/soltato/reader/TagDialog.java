/*
 * Builds a rename or delete dialog for one tag, chosen by an action value, and owns the progress
 * dialog that the rename and delete listeners show while their tasks run. The tag id and action go
 * into the fragment arguments. A fragment recreated through the empty constructor can then reload
 * the tag with ReaderStore.loadSubscription in onCreateDialog. TagCallback hides the progress when
 * a task finishes.
 */
package com.soltato.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Category;
import com.soltato.reader.task.TaskCallback;

public class TagDialog extends DialogFragment {
		
	/**
	 * 1 means rename; any other value means delete.
	 */
	private int action = 1;
	Category tag;
	private ProgressDialog progressDialog;
	TaskCallback callback = new TagCallback(this);

	/**
	 * Used by the framework when it recreates the dialog; the arguments name the tag.
	 */
	public TagDialog() {
	}

	public TagDialog(Category tag, int action) {
		super();
		this.tag = tag;
		this.action = action;
		Bundle args = new Bundle();
		args.putInt("id", tag.id);
		args.putInt("action", action);
		setArguments(args);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// tag is null only after recreation through the empty constructor; the id and action are
    	// then read back from the arguments.
    	if (tag == null) {
    		tag = ReaderStore.loadSubscription(getArguments().getInt("id"));
    		action = getArguments().getInt("action");
    	}
    	
    	if (action == 1) {
    		return createRenameDialog();
    	}
    	else {
    		return createDeleteDialog();
    	}
    }
    
    private Dialog createRenameDialog() {
		final EditText input = new EditText(getActivity());
		// The field starts with the current label, which RenameTagListener also uses as the old
		// name in its progress message.
		input.setText(tag.label);
		input.setSingleLine();
		input.setPadding(10, 10, 10, 10);
    	AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon)
		.setTitle(R.string.rename_tag)
		.setView(input)
		.setPositiveButton(R.string.save, new RenameTagListener(this, input))
		.setNegativeButton(R.string.cancel, new RenameTagCancelListener(this)).create();
        return dialog;
    }

    private Dialog createDeleteDialog() {
    	String msg = getActivity().getString(R.string.delete_tag_confirmation, tag.label);
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon)
		.setTitle(R.string.delete_tag)
		.setMessage(Html.fromHtml(msg))
		.setPositiveButton(R.string.yes, new DeleteTagListener(this))
		.setNegativeButton(R.string.no, new DeleteTagCancelListener(this)).create();
    	return dialog;
    }

	/**
	 * One ProgressDialog is kept per fragment; later calls only change its message before showing
	 * it again.
	 */
	final void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(Html.fromHtml(msg));
		progressDialog.show();
	}
	
	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
