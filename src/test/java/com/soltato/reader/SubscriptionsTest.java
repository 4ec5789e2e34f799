/*
 * Exercises SubscriptionsActivity against the stub's OLD_READER account after a sync. Each test
 * finds list rows by title and acts through their buttons, dialogs or a synthetic drag event. It
 * then waits for the list to change and checks what the stub account recorded. find, row and
 * dialogOf locate rows and the open dialog fragment. controller is kept so a test can recreate the
 * activity and check that an open rename dialog is restored.
 */
package com.soltato.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.TreeNode;
import com.soltato.reader.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Managing subscriptions against The Old Reader account of the stub, after a first sync. */
@RunWith(ReaderTestRunner.class)
public class SubscriptionsTest {
    /**
     * Feed URL of the row titled Notes from the Field, used to query the stub after rename, drop
     * and delete.
     */
    private static final String FIELD = "http://field.example.com/feed";

    private StubServer.Account account;
    /**
     * Kept so a test can recreate the activity; screen must then be reassigned, since recreation
     * yields a new instance.
     */
    private ActivityController<SubscriptionsActivity> controller;
    private SubscriptionsActivity screen;

    @Before
    public void setUp() throws Exception {
        StubServer stub = UiWait.startStub();
        UiWait.signInAndSync(stub);
        account = stub.account(StubServer.OLD_READER);
        controller = Robolectric.buildActivity(SubscriptionsActivity.class).setup();
        screen = controller.get();
    }

    private ExpandableListAdapter list() {
        // Read through the current screen on every call, so after recreation the helpers see the
        // new activity's list.
        return screen.subscriptionList.getExpandableListAdapter();
    }

    /** The packed list position of the row with this title, or -1. */
    private long find(String title) {
        // Groups are visited in order, each group's title before its children's, so the first
        // match wins when titles repeat. Group and child indexes come back packed into one long.
        ExpandableListAdapter a = list();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (title.equals(((TreeNode) a.getGroup(g)).title)) {
                return ExpandableListView.getPackedPositionForGroup(g);
            }
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (title.equals(((TreeNode) a.getChild(g, c)).title)) {
                    return ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
        }
        return -1;
    }

    private View row(String title) {
        // Builds a new row view from the adapter, expanded for a group and not last for a child,
        // so clicks on its buttons run the handlers the adapter attached.
        long p = find(title);
        int g = ExpandableListView.getPackedPositionGroup(p);
        return ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                ? list().getGroupView(g, true, null, screen.subscriptionList)
                : list().getChildView(g, ExpandableListView.getPackedPositionChild(p), false, null, screen.subscriptionList);
    }

    private AlertDialog dialogOf(String tag) {
        // Idles the main looper first so a dialog fragment shown by the last click has been
        // committed and created; all these dialogs use the tag dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String parentTitle(ExpandableListAdapter a, long p) {
        // For a child position this is the title of the folder the feed sits in.
        return ((TreeNode) a.getGroup(ExpandableListView.getPackedPositionGroup(p))).title;
    }

    @Test
    public void addsAFeedFoundBySearch() {
        assertNotNull(row("News"));
        shadowOf(screen).clickMenuItem(R.id.addSubscription);
        Dialog add = dialogOf("dialog");
        // matches the subscribed Gadget Log too, which is not offered
        ((EditText) add.findViewById(R.id.query)).setText("example.org");
        add.findViewById(R.id.search).performClick();
        AddSubscriptionDialogFragment dialog = (AddSubscriptionDialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        // Search results arrive asynchronously, so the test waits until the adapter holds a row.
        UiWait.until("the search results", () -> dialog.resultsAdapter.getCount() > 0);

        View hit = dialog.resultsAdapter.getView(0, null, null);
        assertEquals("Weeknight Cooking", ((TextView) hit.findViewById(R.id.title)).getText().toString());
        // Subscribing goes to the stub, and the list changes only after the app reloads it; hence
        // the wait before checking the stub's subscriptions.
        hit.findViewById(R.id.subscribe).performClick();

        UiWait.until("the new feed in the list", () -> find("Weeknight Cooking") != -1);
        assertTrue(account.subscriptions().contains("http://cooking.example.org/feed"));
    }

    @Test
    public void renamesAFeed() {
        row("Notes from the Field").findViewById(R.id.rename).performClick();
        AlertDialog rename = dialogOf("dialog");
        ((EditText) shadowOf(rename).getView()).setText("Field Notes");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        UiWait.until("the new title in the list", () -> find("Field Notes") != -1);
        assertEquals("Field Notes", account.subscriptionTitle(FIELD));
        // The old title must be gone, and a new rename dialog must start from the new title,
        // showing the list was rebuilt from the stub.
        assertEquals(-1, find("Notes from the Field"));
        row("Field Notes").findViewById(R.id.rename).performClick();
        assertEquals("Field Notes", ((EditText) shadowOf(dialogOf("dialog")).getView()).getText().toString());
    }

    /** The text of the rename dialog opened on this row, once the screen is recreated. */
    private String renameTextAfterRecreation(String title) {
        row(title).findViewById(R.id.rename).performClick();
        // Ensures the dialog is showing before the activity is recreated.
        dialogOf("dialog");

        // recreate() saves state, destroys the activity and builds a new one whose fragment
        // manager restores the dialog fragment; screen now points at the new activity.
        screen = controller.recreate().get();

        AlertDialog rename = dialogOf("dialog");
        return ((EditText) shadowOf(rename).getView()).getText().toString();
    }

    @Test
    public void anOpenRenameDialogIsRecreatedWithItsFeed() {
        assertEquals("Notes from the Field", renameTextAfterRecreation("Notes from the Field"));
    }

    @Test
    public void anOpenFolderRenameDialogIsRecreatedWithItsFolder() {
        // Group rows carry a rename button too, and the folder's own title must come back after
        // recreation.
        assertEquals("News", renameTextAfterRecreation("News"));
    }

    @Test
    public void dropsAFeedIntoAFolder() {
        // The target row and the dragged position are taken before the long click starts the drag.
        View target = row("Example News");
        long dragged = find("Notes from the Field");
        row("Notes from the Field").performLongClick();
        // DragEvent has no public constructor, so reflection builds an ACTION_DROP event whose
        // local state is the dragged row's packed position.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mLocalState", dragged);
        // Invokes View.callDragEventHandler by reflection so the target row's drag handling sees
        // the drop; the move is then confirmed with the latest alert dialog's positive button.
        ReflectionHelpers.callInstanceMethod(View.class, target, "callDragEventHandler", ClassParameter.from(DragEvent.class, drop));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Done once the feed is a child row whose group is News.
        UiWait.until("the feed inside News", () -> {
            long p = find("Notes from the Field");
            return ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && parentTitle(list(), p).equals("News");
        });
        assertTrue(account.labelsOf(FIELD).contains("News"));
    }

    @Test
    public void deletesAFeed() {
        // Delete asks first; the feed leaves the list only after the positive button and the app's
        // round trip to the stub.
        row("Notes from the Field").findViewById(R.id.delete).performClick();
        dialogOf("dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        UiWait.until("the feed gone from the list", () -> find("Notes from the Field") == -1);
        assertFalse(account.subscriptions().contains(FIELD));
    }

    /** Whether the main screen's tag tree lists the feed. */
    private boolean inTagTree(int feedId) {
        // Reads ReaderStore's subscription list with screen as context. Only the second level is
        // checked, so a feed sitting at the top level would not count as listed.
        for (Object folder : ReaderStore.loadSubscriptionList(screen, false, null)) {
            for (Object feed : ((TreeNode) folder).children) {
                if (((TreeNode) feed).id == feedId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aFeedSetNotToSyncLosesItsArticles() {
        row("Example News").findViewById(R.id.settings).performClick();
        // The settings button starts SubscriptionSettingsActivity with FEED_ID_EXTRA, and that
        // intent builds the screen.
        Intent open = shadowOf(screen).getNextStartedActivity();
        ActivityController<SubscriptionSettingsActivity> settings =
                Robolectric.buildActivity(SubscriptionSettingsActivity.class, open).setup();
        int feedId = open.getIntExtra("FEED_ID_EXTRA", 0);
        // Read before the change, to check afterwards that this external id is in the dont-sync
        // set.
        String externalId = settings.get().subscription.externalId;
        assertTrue(ReaderStore.unreadCountForFeed(feedId) > 0);
        assertTrue(inTagTree(feedId));

        PreferenceFragment prefs = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(R.id.frag_prefs);
        // Clicking dont_sync toggles it; pause, stop and destroy then end the screen before the
        // effects are checked.
        prefs.findPreference("dont_sync").performClick(prefs.getPreferenceScreen());
        settings.pause().stop().destroy();

        assertTrue(AppSettings.isDontSync(feedId));
        assertTrue(AppSettings.getDontSyncSet().contains(externalId));
        // Deleting the feed's articles takes time, so the test waits for its unread count to reach
        // zero, and then the feed must be gone from the tag tree.
        UiWait.until("the feed's articles deleted", () -> ReaderStore.unreadCountForFeed(feedId) == 0);
        assertFalse(inTagTree(feedId));
    }
}
