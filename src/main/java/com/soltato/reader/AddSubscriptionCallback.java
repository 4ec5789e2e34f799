/*
 * Task callback for the add-subscription dialog. Whichever way the task ends, it dismisses the
 * progress dialog if one is showing and then closes the dialog fragment. On failure, it first
 * shows a message built from the throwable's message.
 */
package com.soltato.reader;

import com.soltato.reader.task.NoOpTaskCallback;
import com.soltato.reader.util.DensityUtils;

final class AddSubscriptionCallback extends NoOpTaskCallback {
    final AddSubscriptionDialogFragment dialog;

    AddSubscriptionCallback(AddSubscriptionDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }

    @Override public void onError(Throwable throwable) {
        DensityUtils.showMessage(
            dialog.getActivity(),
            dialog.getString(R.string.failed_to_add_subscription, throwable.getMessage())
        );

        // progressDialog may be null, so it is checked before isShowing is called.
        if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
            dialog.progressDialog.dismiss();
        }

        dialog.dismiss();
    }

    @Override public void onResult(Object data) {
        if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
            dialog.progressDialog.dismiss();
        }

        dialog.dismiss();
    }
}
