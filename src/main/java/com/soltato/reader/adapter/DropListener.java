/*
 * Handles drag-and-drop onto a subscription row. While a drag hovers over a row that the
 * activity's canDropOn accepts, it shows that row's drop indicator. An accepted drop is handed to
 * the adapter's onDrop, which asks the activity to move the item.
 */
package com.soltato.reader.adapter;

import android.view.DragEvent;
import android.view.View;

import com.soltato.reader.SubscriptionsActivity;

class DropListener implements View.OnDragListener {
    final SubscriptionAdapter adapter;

    DropListener(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onDrag(View targetView, DragEvent event) {
        SubscriptionViewHolder holder = (SubscriptionViewHolder) targetView.getTag();
        // The local state is read as a Long packed position for every event, so a drag whose local
        // state is null would throw while unboxing.
        long draggedPosition = (Long) event.getLocalState();
        switch (event.getAction()) {
            // Returning true here is what keeps this view receiving the later events of the same
            // drag.
            case DragEvent.ACTION_DRAG_STARTED: {
                return true;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                if (((SubscriptionsActivity) adapter.context).canDropOn(draggedPosition, holder.packedPosition)) {
                    holder.dropIndicator.setVisibility(View.VISIBLE);
                }
                return true;
            }
            case DragEvent.ACTION_DRAG_EXITED: {
                holder.dropIndicator.setVisibility(View.GONE);
                return false;
            }
            case DragEvent.ACTION_DRAG_ENDED: {
                return false;
            }
            case DragEvent.ACTION_DRAG_LOCATION: {
                return false;
            }
            // The indicator is hidden first so it clears even when the drop is refused; in that
            // case the switch breaks and false is returned.
            case DragEvent.ACTION_DROP: {
                holder.dropIndicator.setVisibility(View.GONE);

                if (((SubscriptionsActivity) adapter.context).canDropOn(draggedPosition, holder.packedPosition)) {
                    return adapter.onDrop(event, holder.packedPosition);
                }
                break;
            }
        }
        return false;
    }
}
