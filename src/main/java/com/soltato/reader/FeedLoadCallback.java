package com.soltato.reader;

import com.soltato.reader.model.Note;
import com.soltato.reader.task.NoOpTaskCallback;

import java.util.ArrayList;

class FeedLoadCallback extends NoOpTaskCallback {

    final AddSubscriptionDialogFragment owner;

    FeedLoadCallback(AddSubscriptionDialogFragment ownerFragment) {
        this.owner = ownerFragment;
    }

    @Override
    public void onError(Throwable error) {
        owner.showSearchResults();
    }

    @Override
    public void onResult(Object resultSet) {
        owner.showSearchResults();
        @SuppressWarnings("unchecked")
        ArrayList<Note> notes = (ArrayList<Note>) resultSet;
        this.owner.resultsAdapter.setItems(notes);
    }

}
