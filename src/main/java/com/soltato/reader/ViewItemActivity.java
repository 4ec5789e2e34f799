/*
 * Handles a launch intent and closes itself without showing any screen of its own. A positive item
 * id loads the article, marks it read, runs the returned sync job, opens the article link with
 * ACTION_VIEW and updates the widgets. Otherwise, the tag and feed extras are forwarded to
 * MainActivity.
 */
package com.soltato.reader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.content.projection.ItemListQuery;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.task.SyncJobTask;
import com.soltato.reader.task.TaskExecutor;

public class ViewItemActivity extends Activity {
    
    public ViewItemActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // A missing extra defaults to 0 and so takes the forwarding branch.
        int itemId = intent.getIntExtra("com.soltato.reader.EXTRA_ITEM", 0);
        if (itemId > 0) {
            Article item = ReaderStore.loadItem(itemId, new ItemListQuery(), null);
            // An item that cannot be loaded or has no link opens nothing, and the activity still
            // finishes.
            if (item != null && item.link != null) {
                SyncJob jobId = ReaderStore.markItemRead(item);
                // The job returned by markItemRead runs on TaskExecutor while the link opens.
                TaskExecutor.execute(new SyncJobTask(jobId));
                Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                startActivity(action);
                
                SyncManager.getInstance().updateWidgets();
            }
        } else {
            // -1 marks an unset tag or feed, the same convention the selection code uses.
            int tagId = intent.getIntExtra("com.soltato.reader.EXTRA_TAG", -1);
            int feedId = intent.getIntExtra("com.soltato.reader.EXTRA_FEED", -1);
            Intent launch = new Intent(this, MainActivity.class);
            launch.setAction("com.soltato.reader.action.WIDGET_LAUNCH_ACTION");
            launch.putExtra("com.soltato.reader.EXTRA_TAG", tagId);
            launch.putExtra("com.soltato.reader.EXTRA_FEED", feedId);
            // CLEAR_TOP with SINGLE_TOP lets an existing MainActivity receive the intent instead
            // of stacking a new copy.
            launch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
        
        // Reached on every path, including when nothing was opened.
        finish();
    }

}
