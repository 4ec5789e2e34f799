/*
 * Builds a rename or delete dialog for one subscription, chosen by an action value, and owns the
 * progress dialog its listeners show while tasks run. The full constructor stores the subscription
 * id and action in the fragment arguments. When the framework recreates the fragment through the
 * empty constructor, onCreateDialog reloads the subscription from ReaderStore by that id. The
 * button listeners read subscription and callback straight from this fragment, and
 * SubscriptionCallback closes the progress when a task ends.
 */
package com.soltato.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.TagList;
import com.soltato.reader.task.TaskCallback;

public class SubscriptionDialog extends DialogFragment {
		
	/**
	 * Action 1 opens the rename dialog; any other value opens the delete confirmation.
	 */
	private int action = 1;
	TagList subscription;
	private ProgressDialog progressDialog;
	/**
	 * One callback is shared by the rename and delete tasks this fragment starts.
	 */
	TaskCallback callback = new SubscriptionCallback(this);

	/**
	 * Used by the framework when it recreates the dialog; the arguments name the subscription.
	 */
	public SubscriptionDialog() {
	}

	public SubscriptionDialog(TagList subscription, int action) {
		super();
		this.subscription = subscription;
		this.action = action;
		Bundle args = new Bundle();
		args.putInt("id", subscription.id);
		args.putInt("action", action);
		setArguments(args);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// subscription is null only after recreation through the empty constructor; it and action
    	// are then restored from the arguments.
    	if (subscription == null) {
    		subscription = ReaderStore.loadFeedById(getArguments().getInt("id"), ReaderStore.allFeedsQuery);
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
		input.setText(subscription.name);
		input.setSingleLine();
		input.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 20, 0, 20);
				input.setLayoutParams(layoutParams);
    	AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon)
		.setTitle(R.string.rename_subscription)
		.setView(input)
		.setPositiveButton(R.string.save, new RenameSubscriptionListener(this, input))
		.setNegativeButton(R.string.cancel, new RenameCancelListener(this)).create();
        return dialog;
    }

    private Dialog createDeleteDialog() {
    	// The confirmation text is rendered with Html.fromHtml, so markup in the string resource
    	// or in the subscription name is interpreted.
    	String msg = getActivity().getString(R.string.delete_subscription_confirmation, subscription.name);
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon)
		.setTitle(R.string.delete_subscription)
		.setMessage(Html.fromHtml(msg))
		.setPositiveButton(R.string.yes, new DeleteSubscriptionListener(this))
		.setNegativeButton(R.string.no, new DeleteSubscriptionCancelListener(this)).create();
    	return dialog;
    }

	/**
	 * Reuses one ProgressDialog per fragment and only updates its message on later calls.
	 */
	final void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(Html.fromHtml(msg));
		progressDialog.show();
	}
	
	/**
	 * Safe to call when no progress was ever shown, as on the rename path: a null or hidden dialog
	 * is left alone.
	 */
	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
