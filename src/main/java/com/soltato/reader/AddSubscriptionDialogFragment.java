package com.soltato.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.soltato.reader.model.Note;
import com.soltato.reader.task.SearchFeedTask;
import com.soltato.reader.task.AddSubscriptionTask;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.task.TaskExecutor;

import java.util.ArrayList;

public class AddSubscriptionDialogFragment extends DialogFragment {
    private ViewSwitcher viewSwitcher;
    private ListView resultsList;
    private EditText queryField;

    FeedResultsAdapter resultsAdapter;
    ProgressDialog progressDialog;

    /**
     * Both callbacks are made once per fragment and reused for every task, so each result comes
     * back to this instance.
     */
    private TaskCallback subscribeCallback = new AddSubscriptionCallback(this);
    private TaskCallback searchCallback = new FeedLoadCallback(this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = View.inflate(getActivity(), R.layout.add_subscription, null);
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.searchOrProgress);
        queryField = (EditText) view.findViewById(R.id.query);
        queryField.setOnEditorActionListener(new SearchEditorActionListener(this));

        ImageButton searchButton = (ImageButton) view.findViewById(R.id.search);
        searchButton.setOnClickListener(new SearchClickListener(this));

        resultsAdapter = new FeedResultsAdapter(getActivity(), this);
        resultsList = (ListView) view.findViewById(R.id.results);
        resultsList.setAdapter(resultsAdapter);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_subscription)
                .setView(view)
                .create();
    }

    /**
     * In the switcher, child 1 is the progress view and child 0 is the results list.
     */
    private void showProgress() {
        viewSwitcher.setDisplayedChild(1);
    }

    final void showSearchResults() {
        viewSwitcher.setDisplayedChild(0);
    }

    private void clearResults() {
        resultsAdapter.setItems(new ArrayList<Note>());
    }

    final void subscribe(Note note) {
        // The dialog and its message are built only on the first call. Later calls show the same
        // dialog again, and its text is not updated.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getActivity());

            // A note without a title is labelled by its content, which for a typed address is the
            // URL itself.
            String title = null != note.title ? note.title : note.content;
            progressDialog.setMessage(Html.fromHtml(getString(R.string.adding_subscription, title)));
        }

        progressDialog.show();

        TaskExecutor.execute(new AddSubscriptionTask(note, subscribeCallback));
    }

    protected void search() {
        String query = queryField.getText().toString().trim();

        // An empty or whitespace-only query does nothing.
        if (query.length() > 0) {
            if (query.startsWith("http://") || query.startsWith("https://")) {
                Note note = new Note();
                note.content = query;

                subscribe(note);
            } else {
                showProgress();
                clearResults();

                TaskExecutor.execute(new SearchFeedTask(query, searchCallback));
            }
        }
    }
}
