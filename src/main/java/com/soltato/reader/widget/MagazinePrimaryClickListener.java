/*
 * Forwards clicks on a card's primary action view to the owning cell's listener, reporting the
 * cell itself as the clicked view.
 */
package com.soltato.reader.widget;

import android.view.View;

class MagazinePrimaryClickListener implements View.OnClickListener {
    MagazinePrimaryClickListener(MagazineCell magazineCell) {
        owner = magazineCell;
    }

    final MagazineCell owner;

    @Override
    public void onClick(View v) {
        if (owner.primaryActionListener != null)
            owner.primaryActionListener.onClick(owner);
    }
}
