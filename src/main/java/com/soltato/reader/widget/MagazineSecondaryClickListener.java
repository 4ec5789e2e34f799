/*
 * Forwards clicks on a card's secondary action view to the owning cell's listener, reporting the
 * cell itself as the clicked view.
 */
package com.soltato.reader.widget;

import android.view.View;

class MagazineSecondaryClickListener implements View.OnClickListener {
    MagazineSecondaryClickListener(MagazineCell magazineCell) {
        owner = magazineCell;
    }

    final MagazineCell owner;

    @Override
    public void onClick(View v) {
        if (owner.secondaryActionListener != null)
            owner.secondaryActionListener.onClick(owner);
    }
}
