package com.soltato.reader;

import android.view.DragEvent;
import android.view.View;

class SubscriptionDragScrollListener implements View.OnDragListener {

    final SubscriptionsActivity activity;

    SubscriptionDragScrollListener(SubscriptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        boolean consumed = false;

        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            consumed = true;
        } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED || dragEvent.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            // scroll up
            activity.subscriptionList.setSelection(activity.subscriptionList.getFirstVisiblePosition() - 1);
            consumed = true;
        }

        return consumed;
    }

}
