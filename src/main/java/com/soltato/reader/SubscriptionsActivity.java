/*
 * Lets the user rearrange subscriptions in an expandable list. loadSubscriptions builds the rows
 * from ReaderStore. A drag started in startTagDrag carries a packed list position, and moveItem
 * turns a drop between two packed positions into a new Category ordering that is applied only
 * after the user confirms a dialog. The edit, options, add and drag paths each first call
 * ConnectivityReceiver.checkConnectionOrThrow and report a failure through ErrorNotifier instead
 * of going on. The error and sync listeners are registered with their singletons in onResume and
 * removed in onPause, so they are held only while the activity is resumed.
 */
package com.soltato.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.soltato.reader.adapter.SubscriptionAdapter;
import com.soltato.reader.image.ErrorListener;
import com.soltato.reader.image.ErrorNotifier;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.image.SessionManager;
import com.soltato.reader.image.SyncListener;
import com.soltato.reader.image.SyncManager;
import com.soltato.reader.error.ServiceError;
import com.soltato.reader.exception.ServiceException;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.TagList;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.util.DensityUtils;

import java.util.ArrayList;

public class SubscriptionsActivity extends Activity {
    /**
     * Set in onCreate. getItemAt, getGroupAt and moveItem all read rows through this list's
     * current adapter, and moveItem casts that adapter to SubscriptionAdapter, so it must hold the
     * one installed by loadSubscriptions.
     */
    ExpandableListView subscriptionList;
    /**
     * Created lazily by showProgress and then reused, so hideProgress has nothing to dismiss
     * before the first showProgress call.
     */
    ProgressDialog progressDialog;

    public SubscriptionsActivity() {}

    /**
     * Each listener object is built with this activity; syncListener and errorListener are
     * attached only between onResume and onPause.
     */
    SyncListener syncListener = new SyncFinishCallback(this);

    private ErrorListener errorListener = new ErrorEventListener(this); 

    TaskCallback syncCallback = new SubscriptionSyncCallback(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscriptions);
        ActionBar ab = getActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayShowHomeEnabled(true);
        // The list must be found before loadSubscriptions runs, because loadSubscriptions sets its
        // adapter.
        subscriptionList = (ExpandableListView) findViewById(android.R.id.list);
        View tips = findViewById(R.id.tips);
        // Drag events over the tips view go to SubscriptionDragScrollListener, which is built with
        // this activity.
        tips.setOnDragListener(new SubscriptionDragScrollListener(this));
        loadSubscriptions();
    }

    /**
     * Only the first call creates the indeterminate dialog; later calls replace its message and
     * show the same dialog again rather than stacking new ones.
     */
    final void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }
	
    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
	
    final void loadSubscriptions() {
        final ArrayList<TreeNode> subs = ReaderStore.buildSubscriptionList(this, false, false, null);
        ArrayList<TreeNode> data = new ArrayList<TreeNode>();
        // Every top-level node gets expanded set to true, and type 1 nodes are left out of the
        // adapter's data. For example, store nodes of types 1, 2 and 3 yield a list holding only
        // the type 2 and type 3 nodes.
        for (TreeNode node : subs) {
            // moveItem tests this flag on both ends of a drop, so every top-level row from this
            // list reads as expanded there.
            node.expanded = true;
            if (node.type != 1)
                data.add(node);
        }

        // A fresh adapter replaces any earlier one each time this runs.
        SubscriptionAdapter adapter = new SubscriptionAdapter(this, subscriptionList, data);
        subscriptionList.setAdapter(adapter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removals in onPause, so notifications from these singletons reach this
        // activity only while it is resumed.
        ErrorNotifier.getInstance().addListener(errorListener);
        SyncManager.getInstance().addListener(syncListener);
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        ErrorNotifier.getInstance().removeListener(errorListener);
        SyncManager.getInstance().removeListener(syncListener);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list once the activity is destroyed.
        subscriptionList.setAdapter((ExpandableListAdapter) null);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.subscription_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity and the add item opens the add dialog; any other id is left
        // to the superclass, whose result is returned.
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.addSubscription:
            showAddSubscriptionDialog();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Type 2 nodes open a TagDialog over the Category loaded by node id; any other type opens a
     * SubscriptionDialog over the TagList found among all feeds. The second constructor argument
     * is 1 here and 2 in showOptionsDialog, which is the only difference between the two methods.
     */
    public void showEditDialog(TreeNode node) {
        // Without a connection the error is reported and neither a store lookup nor a dialog
        // happens.
        try {
            ConnectivityReceiver.checkConnectionOrThrow();
        } catch (ServiceException ex) {
            ErrorNotifier.getInstance().notifyError(new ServiceError(ex));
            return;
        }
        
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialog;
        if (node.type == 2) {
            Category cat = ReaderStore.loadSubscription(node.id);
            dialog = new TagDialog(cat, 1);
        } else {
            TagList tagList = ReaderStore.loadFeedById(node.id, ReaderStore.allFeedsQuery);
            dialog = new SubscriptionDialog(tagList, 1);
        }
        dialog.show(ft, "dialog");
    }

    /**
     * Same branching as showEditDialog, except that each dialog receives 2 as its second argument.
     */
    public void showOptionsDialog(TreeNode node) {
        try {
            ConnectivityReceiver.checkConnectionOrThrow();
        } catch (ServiceException ex) {
            ErrorNotifier.getInstance().notifyError(new ServiceError(ex));
            return;
        }
        
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialog;
        if (node.type == 2) {
            Category cat = ReaderStore.loadSubscription(node.id);
            dialog = new TagDialog(cat, 2);
        } else {
            TagList tagList = ReaderStore.loadFeedById(node.id, ReaderStore.allFeedsQuery);
            dialog = new SubscriptionDialog(tagList, 2);
        }
        dialog.show(ft, "dialog");
    }

    public void startTagDrag(View view, long tagPosition) {
        try {
            ConnectivityReceiver.checkConnectionOrThrow();
        } catch (ServiceException ex) {
            ErrorNotifier.getInstance().notifyError(new ServiceError(ex));
            return;
        }

        // The position travels twice: as decimal text in the ClipData, and as the long local state
        // passed to startDrag.
        ClipData dragData = ClipData.newPlainText("tagPosition",
            String.format("%d", tagPosition));
        // The drag shadow is built by ItemDragShadowBuilder from the dragged view.
        View.DragShadowBuilder shadowBuilder = new ItemDragShadowBuilder(this, view);
        view.startDrag(dragData, shadowBuilder, tagPosition, 0);
    }
    
    /**
     * Both arguments are packed positions from the expandable list, and dropping an item on itself
     * returns at once. Any pair the branches below do not match, such as a non-expanded node whose
     * type is not 3, returns without showing anything.
     */
    public void moveItem(long from, long to) {
        if (from == to)
            return;
        
        try {
            TreeNode fromNode = getItemAt(from);
            TreeNode toNode = getItemAt(to);
    
            String message;
            
            // Both ends are expanded: the user is asked to confirm moving fromNode before toNode.
            // SubscriptionSyncRunnable receives the two nodes directly, and no ordering is
            // computed here.
            if (fromNode.expanded && toNode.expanded) {
                message = getString(R.string.move_tag_before_confirmation, fromNode.title, toNode.title);
                showConfirmation(message, new SubscriptionSyncRunnable(this,
                    fromNode, toNode));
                return;
            }
            
            // An expanded type 3 node dropped on a non-expanded row moves into the group
            // containing that row. The group's Category gets an ordering that places the node
            // before the target child.
            if (fromNode.expanded && fromNode.type == 3) {
                if (!toNode.expanded) {
                    TreeNode parent = getGroupAt(to);
                    TagList fromFeed = ReaderStore.loadFeedById(fromNode.id, ReaderStore.allFeedsQuery);
                    Category toCat = ReaderStore.loadSubscription(parent.id);
                    toCat.ordering = buildNewOrder(fromNode, toNode, parent.children);
                    message = getString(R.string.move_channel_to_tag_confirmation,
                            fromNode.title, parent.title);
                    showConfirmation(message, new SubscriptionTagSyncRunnable(this,
                            fromFeed, toCat));
                    return;
                }
            } else if (!fromNode.expanded && fromNode.type == 3) {
                // A non-expanded type 3 node always has a source Category, which is the one for
                // the group at its own position.
                TagList fromFeed = ReaderStore.loadFeedById(fromNode.id, ReaderStore.allFeedsQuery);
                Category fromCat;
                Category toCat = null;
                
                TreeNode fromParent = getGroupAt(from);
                fromCat = ReaderStore.loadSubscription(fromParent.id);
                
                // Dropping on an expanded row targets a new Category whose externalId is the sync
                // client's reading list id, ordered among the adapter's top-level items.
                if (toNode.expanded) {
                    toCat = new Category();
                    toCat.externalId = SessionManager.getSyncClient().getReadingListId();
                    toCat.ordering = buildNewOrder(fromNode, toNode,
                            ((SubscriptionAdapter) subscriptionList.getExpandableListAdapter()).getItems());
                    message = getString(R.string.move_tag_before_confirmation, fromNode.title, toNode.title);
                } else {
                    TreeNode parent = getGroupAt(to);
                    toCat = ReaderStore.loadSubscription(parent.id);
                    toCat.ordering = buildNewOrder(fromNode, toNode, parent.children);
                    // A move within one group sets fromCat to null and uses the move-before
                    // wording. Across groups, both categories go to SubscriptionPairSyncRunnable.
                    if (fromParent.id == parent.id) {
                        fromCat = null;
                        message = getString(R.string.move_tag_before_confirmation, fromNode.title, toNode.title);
                    } else {
                        message = getString(R.string.move_channel_to_tag_confirmation, fromNode.title, parent.title);
                    }
                }                
                showConfirmation(message, new SubscriptionPairSyncRunnable(this, fromFeed, toCat, fromCat));
                return;
            }
            
        } catch (Throwable ex) {
            ex.printStackTrace();
            DensityUtils.showError(this, R.string.unexpected_error);
        }
    }

    /**
     * Only one combination is refused: a type 2 item over a row that is both non-expanded and type
     * 3. For example, dropping a type 2 item on an expanded type 3 row returns true, and on a
     * non-expanded type 3 row returns false.
     */
    public boolean canDropOn(long from, long to) {
        TreeNode fromItem = getItemAt(from);
        TreeNode toItem = getItemAt(to);
        
        return fromItem.type != 2
                || toItem.expanded || toItem.type != 3;
    }
    
    // Joins the sort ids of the group, placing the moved item right before the target.
    final String buildNewOrder(TreeNode from, TreeNode before, ArrayList<TreeNode> groupItems) {
        // Items are compared by id but joined by sortId, with no separator. Example: for group
        // sort ids A, B, C, D with D moved before B, A is appended, B triggers D then B, C follows
        // and D itself is skipped, giving ADBC. If before is not in groupItems, the moved item's
        // sort id does not appear in the result.
        StringBuilder newOrder = new StringBuilder();
        for (TreeNode node : groupItems) {
            if (node.id != from.id) {
                if (node.id == before.id) {
                    newOrder.append(from.sortId);
                }
                newOrder.append(node.sortId);
            }
        }
        
        return newOrder.toString();
    }
    
    /**
     * A group-type packed position returns the group; every other type is decoded as a child of
     * the decoded group.
     */
    protected TreeNode getItemAt(long position) {
        int type = ExpandableListView.getPackedPositionType(position);
        int groupId = ExpandableListView.getPackedPositionGroup(position);

        TreeNode item;
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            item = (TreeNode) subscriptionList.getExpandableListAdapter().getGroup(groupId);
        } else {
            int childId = ExpandableListView.getPackedPositionChild(position);
            item = (TreeNode) subscriptionList.getExpandableListAdapter().getChild(groupId,
                    childId);
        }

        return item;
    }

    // Returns the group at or containing the given position.
    protected TreeNode getGroupAt(long position) {
        // A child position yields its parent, because only the group index is used; a NULL-type
        // position returns null.
        int type = ExpandableListView.getPackedPositionType(position);
        int groupId = ExpandableListView.getPackedPositionGroup(position);

        TreeNode item = null;
        if (type != ExpandableListView.PACKED_POSITION_TYPE_NULL) {
            item = (TreeNode) subscriptionList.getExpandableListAdapter().getGroup(groupId);
        }

        return item;
    }
	
    /**
     * Uses the same connectivity guard as the edit path, and shows the fragment under the tag
     * "dialog" like the other dialogs here.
     */
    private void showAddSubscriptionDialog() {
        try {
            ConnectivityReceiver.checkConnectionOrThrow();
        } catch (ServiceException ex) {
            ErrorNotifier.getInstance().notifyError(new ServiceError(ex));
            return;
        }
        
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment newFragment = new AddSubscriptionDialogFragment();
        newFragment.show(ft, "dialog");
    }
	
    /**
     * The message is parsed as HTML so that markup in the string resources is rendered. The
     * callback is given only to the OK button's ConfirmActionListener, while Cancel uses
     * DismissDialogListener.
     */
    private void showConfirmation(String message, Runnable callback) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok,
                        new ConfirmActionListener(this, callback))
                .setNegativeButton(R.string.cancel,
                        new DismissDialogListener(this))
                .create().show();
    }
}
