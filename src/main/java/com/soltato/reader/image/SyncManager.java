/*
 * Runs two-way sync between a ReaderService client and ReaderStore. syncNow drives one pass:
 * subscription and feed lists (skipped under fast sync after the first sync), then queued SyncJobs
 * sent through RecordCallback handlers, then the newest items, starred items and finally read
 * states. syncNow checks the shared cancelled flag before each stage, and a second syncNow returns
 * 0 at once while the syncing flag is set. Registered SyncListeners hear progress through the
 * notify methods, and feedCache maps feed externalIds to TagLists so new items can be filed under
 * their feed.
 */
package com.soltato.reader.image;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.net.wifi.WifiManager;

import com.soltato.reader.AppSettings;
import com.soltato.reader.Application;
import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.R;
import com.soltato.reader.appwidget.BadgeWidgetProvider;
import com.soltato.reader.appwidget.ListWidgetProvider;
import com.soltato.reader.appwidget.StackWidgetProvider;
import com.soltato.reader.appwidget.TickerWidgetProvider;
import com.soltato.reader.sync.SyncReadStateJob;
import com.soltato.reader.sync.SyncTagJob;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.Category;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.model.TagList;
import com.soltato.reader.util.LogUtils;
import com.soltato.reader.util.PerfTimer;
import com.fenrira.ReaderService;
import com.fenrira.model.Feed;
import com.fenrira.model.Label;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncManager {

    /**
     * Created when the class loads; getInstance hands out this one object.
     */
    private static SyncManager instance = new SyncManager();

    /**
     * Set for the span of syncNow; isSyncing reads it.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);

    /**
     * Reset at the start of syncNow and set by cancelSync. syncNow checks it before each stage,
     * and fetchItems and flushPending check it between pages and jobs, so a request already under
     * way still completes.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Keyed by each handler's getJobType(), which findHandler matches against SyncJob.type.
     */
    private Map handlersByType = new HashMap();

    /**
     * Changed only under the instance lock in addListener and removeListener; the notify methods
     * call each listener in registration order.
     */
    private List listeners;

    /**
     * Replayed to a new listener in addListener when not null; notifyProgress,
     * notifyNewItemsSynced and notifyFinished reset it to null.
     */
    private String statusMessage;

    /**
     * Maps TagList.externalId to TagList. Built lazily by getFeedMap and replaced by syncFeeds;
     * fetchUnknownItems reads the field directly, and in syncNow fetchLatest reaches getFeedMap
     * through fetchItems before that.
     */
    private HashMap feedCache;

    public SyncManager() {
        // Handlers are keyed by their getJobType value, which findHandler later matches against
        // SyncJob.type.
        registerHandler(new SyncReadStateJob());
        registerHandler(new SyncTagJob());

        listeners = new ArrayList();
    }

    public static SyncManager getInstance() {
        return instance;
    }

    public boolean isSyncing() {
        return syncing.get();
    }

    /**
     * Returns the number of new items fetchLatest saved, or 0 when there are no credentials, a
     * sync is already running, there is no connection, an error ends the pass early, or it is
     * cancelled before that stage.
     */
    public int syncNow() {
        int itemCount = 0;

        // These two early returns come before any flag change or listener call.
        if (!SessionManager.hasCredentials())
            return itemCount;

        if (syncing.get())
            return itemCount;

        syncing.set(true);
        cancelled.set(false);

        WifiManager.WifiLock wl = null;
        // The Wi-Fi lock is taken only when the always-enabled setting is on, and it is released
        // at the end only if still held.
        if (AppSettings.isAlwaysEnabled())
            wl = ConnectivityReceiver.acquireWifiLock();

        // Listeners get onStart even when offline; onFinish follows below in every case past this
        // point.
        notifyStarted();

        if (ConnectivityReceiver.isConnected()) {
            try {
                boolean firstSync = AppSettings.isFirstSync();

                // List sync runs on the first sync or whenever fast sync is off; a later pass with
                // fast sync on goes straight to flushing jobs.
                if (firstSync || !AppSettings.isFastSync()) {
                    boolean changed = false;

                    if (!cancelled.get())
                        changed = syncSourceList();

                    if (!cancelled.get()) {
                        // syncFeeds is evaluated first, so it always runs here even when
                        // syncSourceList already reported a change.
                        if (syncFeeds() || changed)
                            changed = true;
                        else
                            changed = false;
                    }

                    // firstSync is passed as the imported flag, and a first sync broadcasts even
                    // when nothing changed.
                    if (changed || firstSync)
                        broadcastRefresh(firstSync);
                }

                // Flushing before syncReadState matters: a local read not yet sent would still be
                // unread on the server, and markItemsRead would put it into markedUnread and reset
                // it.
                if (!cancelled.get())
                    flushPending();

                if (!cancelled.get()) {
                    itemCount = fetchLatest();

                    if (firstSync)
                        AppSettings.setFirstSync(false);

                    notifyNewItemsSynced(itemCount, true);
                }

                if (!cancelled.get())
                    fetchUnknownItems();

                if (!cancelled.get())
                    syncReadState();
            } catch (Throwable t) {
                // An error skips the remaining stages but not the cleanup below.
                t.printStackTrace();
                LogUtils.logException(t);
            }
        }

        // Cleared before onFinish goes out, so isSyncing already reads false inside a listener's
        // onFinish.
        syncing.set(false);
        notifyFinished();

        // Widgets are refreshed only when new items were saved.
        if (itemCount > 0)
            updateWidgets();

        if (wl != null && wl.isHeld()) {
            wl.release();
        }

        return itemCount;
    }

    /**
     * Asks the server to mark one stream read up to timestamp. A feedId other than -1 takes
     * precedence over subscriptionId. An unknown subscription returns without a call. An unknown
     * feed, or both ids -1, leaves streamId null and markAllRead is still called with it. Errors
     * are only printed.
     */
    public void updateFeedTimestamp(int subscriptionId, int feedId, long timestamp) {
        Category subs = null;
        String streamId = null;

        if (feedId != -1) {
            TagList feed = ReaderStore.loadFeedById(feedId, ReaderStore.allFeedsQuery);
            if (feed != null) {
                streamId = feed.externalId;
            }
        } else if (subscriptionId != -1) {
            subs = ReaderStore.loadSubscription(subscriptionId);
            if (subs == null)
                return;

            streamId = subs.externalId;
        }

        try {
            SessionManager.getSyncClient().markAllRead(streamId, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshFeed(int subscriptionId, int feedId) {
        refreshFeedOrItem(subscriptionId, feedId, false, false);
    }

    /**
     * Does nothing until the first sync has completed. forceRefresh reaches the private methods as
     * their refreshOnly argument.
     */
    public void refreshFeedOrItem(int subscriptionId, int feedId, boolean importOnly, boolean forceRefresh) {
        if (!AppSettings.isFirstSync()) {
            if (feedId != -1) {
                syncFeedEntries(feedId, importOnly, forceRefresh);
            } else {
                syncFeedItems(subscriptionId, importOnly, forceRefresh);
            }
        }
    }

    /**
     * With subscriptionId -1, sid stays null and fetchItems runs with a null channel id. An
     * unknown subscription or no connection returns before any listener call.
     */
    private void syncFeedItems(int subscriptionId, boolean importOnly, boolean refreshOnly) {
        if (ConnectivityReceiver.isConnected() == false)
            return;

        int itemCount = 0;
        String sid = null;

        try {
            if (subscriptionId != -1) {
                Category subs = ReaderStore.loadSubscription(subscriptionId);
                if (subs == null)
                    return;

                sid = subs.externalId;
            }

            notifyStarted();
            // Capped by getMaxItemsPerTag, and new items with an unknown origin go under
            // ReaderStore.nullFeed. importOnly is passed in fetchItems' refreshOnly slot, so it
            // also controls the progress report for the first page.
            itemCount = fetchItems(SessionManager.getSyncClient(), sid, 0, AppSettings.getMaxItemsPerTag(), ReaderStore.nullFeed, AppSettings.isSyncUnreadOnly(), false, importOnly);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (importOnly) {
            // The new-item count reaches listeners only when importOnly is set; onFinish goes out
            // either way.
            notifyNewItemsSynced(itemCount, refreshOnly);
        }

        notifyFinished();
    }

    /**
     * Same flow as syncFeedItems for one feed, capped by getMaxItemsPerChannel, with the feed
     * itself as the default for new items; an unknown feed or no connection returns silently.
     */
    private void syncFeedEntries(int feedId, boolean importOnly, boolean refreshOnly) {
        if (ConnectivityReceiver.isConnected() == false)
            return;

        TagList feed = ReaderStore.loadFeedById(feedId, ReaderStore.allFeedsQuery);
        if (feed == null)
            return;

        int itemCount = 0;

        try {
            notifyStarted();
            itemCount = fetchItems(SessionManager.getSyncClient(), feed.externalId, 0, AppSettings.getMaxItemsPerChannel(), feed, AppSettings.isSyncUnreadOnly(), false, importOnly);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (importOnly) {
            notifyNewItemsSynced(itemCount, refreshOnly);
        }

        notifyFinished();
    }

    /**
     * Items already stored take the stored id, content, description and image URL. New items are
     * saved. The downloader starts afterwards.
     */
    public void importItems(ArrayList items) {
        if (items != null) {
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                Article item = (Article) it.next();
                int itemId = ReaderStore.getItemIdByOriginalId(item.externalId);
                // An id above 0 counts as stored. Only the in-memory Article is filled here; the
                // stored row is not written back.
                if (itemId > 0) {
                    item.id = itemId;
                    Article existingItem = ReaderStore.loadItem(item.id, ReaderStore.itemQuery, ReaderStore.allFeedsQuery);
                    item.content = existingItem.content;
                    item.description = existingItem.description;
                    item.imageUrl = existingItem.imageUrl;
                } else {
                    ReaderStore.saveItem(item);
                }
            }

            DownloadManager.getInstance().start();
        }
    }

    public void cancelSync() {
        // Only raises the flag; syncNow and the loops it drives stop at their next check.
        cancelled.set(true);
    }

    @SuppressWarnings("unchecked")
    public synchronized void addListener(SyncListener l) {
        // Null and listeners already present, by equals, are ignored; a new listener immediately
        // receives the current status message, if any.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);

            if (statusMessage != null)
                l.onStatusChanged(statusMessage);
        }
    }

    public synchronized void removeListener(SyncListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @SuppressWarnings({"unchecked", "unused"})
    protected void notifyStarted() {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            SyncListener listener = (SyncListener) it.next();
            listener.onStart();
        }
    }

    public void refreshAll() {
        // A manual refresh always reports imported as false.
        broadcastRefresh(false);
    }

    public void broadcastRefresh(boolean imported) {
        // The store's subscriptions are invalidated before any listener's onRefresh runs.
        ReaderStore.invalidateSubscriptions();

        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            SyncListener listener = (SyncListener) it.next();
            listener.onRefresh(imported);
        }
    }

    public void notifyProgress(int progress, boolean refreshOnly) {
        // A zero count sends nothing and leaves statusMessage untouched.
        if (progress != 0) {
            statusMessage = null;

            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                SyncListener listener = (SyncListener) it.next();
                listener.onBatchSynced(progress, refreshOnly);
            }
        }
    }

    @SuppressWarnings({"unchecked", "unused"})
    protected void notifyNewItemsSynced(int count, boolean refreshOnly) {
        statusMessage = null;

        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            SyncListener listener = (SyncListener) it.next();
            listener.onNewItemsSynced(count, refreshOnly);
        }
    }

    private void notifyReadStates(Set markedRead, Set markedUnread) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            SyncListener listener = (SyncListener) it.next();
            listener.onReadStatesChanged(markedRead, markedUnread);
        }
    }

    @SuppressWarnings({"unchecked", "unused"})
    protected void notifyFinished() {
        // The download manager is started on every finish, including after single-feed refreshes.
        DownloadManager.getInstance().start();
        statusMessage = null;
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            SyncListener listener = (SyncListener) it.next();
            listener.onFinish();
        }
    }

    public void updateWidgets() {
        // Stack and list widgets only get their collection views invalidated, while badge and
        // ticker widgets get a full onUpdate through new provider instances.
        AppWidgetManager mgr = AppWidgetManager.getInstance(Application.getInstance());

        int[] ids = mgr.getAppWidgetIds(new ComponentName(Application.getInstance(), StackWidgetProvider.class));
        if (ids != null) {
            mgr.notifyAppWidgetViewDataChanged(ids, R.id.stack_view);
        }

        ids = mgr.getAppWidgetIds(new ComponentName(Application.getInstance(), ListWidgetProvider.class));
        if (ids != null) {
            mgr.notifyAppWidgetViewDataChanged(ids, R.id.list_view);
        }

        ids = mgr.getAppWidgetIds(new ComponentName(Application.getInstance(), BadgeWidgetProvider.class));
        if (ids != null) {
            BadgeWidgetProvider provider = new BadgeWidgetProvider();
            provider.onUpdate(Application.getInstance(), mgr, ids);
        }

        ids = mgr.getAppWidgetIds(new ComponentName(Application.getInstance(), TickerWidgetProvider.class));
        if (ids != null) {
            TickerWidgetProvider provider = new TickerWidgetProvider();
            provider.onUpdate(Application.getInstance(), mgr, ids);
        }
    }

    public HashMap getFeedMap() {
        // Built once from the store. Later store changes appear only after syncFeeds replaces the
        // map. For a duplicate externalId, the feed loaded last wins.
        if (feedCache == null) {
            feedCache = new HashMap();

            ArrayList feeds = ReaderStore.loadFeeds(ReaderStore.allFeedsQuery);
            for (Iterator it = feeds.iterator(); it.hasNext(); ) {
                TagList feed = (TagList) it.next();
                feedCache.put(feed.externalId, feed);
            }
        }

        return feedCache;
    }

    /**
     * Pages through channelId newest first, 30 entries per request, following the continuation
     * token. Stored items get their state updated, and new ones are saved. The result counts only
     * new items saved, not entries seen. The cap is checked per page, so maxItems 100 gives pages
     * of 30, 30 and 30 with 10 left, then a fourth page that ends at -20, for 120 entries seen.
     */
    @SuppressWarnings("unchecked")
    public int fetchItems(ReaderService client, String channelId, long lastUpdated, int maxItems, TagList defaultFeed,
                          boolean unreadOnly, boolean firstSync, boolean refreshOnly) throws com.google.reader.HttpStatusException, IOException {
        String continuation = null;
        int totalItemCount = 0;
        int itemsInBatch = 0;
        long updated = 0;

        HashMap feedMap = getFeedMap();

        // Cancel is checked before each page request and again before continuing.
        while (!cancelled.get()) {
            com.fenrira.model.Category channel = client.fetchPage(channelId, lastUpdated, unreadOnly, "newest", 30, continuation);

            for (Iterator it = channel.getEntries().iterator(); it.hasNext(); ) {
                com.fenrira.model.Article entry = (com.fenrira.model.Article) it.next();
                if (entry.getPublishedAt() > updated)
                    updated = entry.getPublishedAt();

                try {
                    Article item = Article.fromEntry(entry);
                    int itemId = ReaderStore.getItemIdByOriginalId(item.externalId);
                    if (itemId > 0) {
                        item.id = itemId;
                        // Existing items get only their state refreshed through updateItemState;
                        // their stored content stays.
                        ReaderStore.updateItemState(item, true);
                    } else {
                        // A new item goes under the feed whose externalId equals the entry's origin
                        // id, else under defaultFeed.
                        String feedId = entry.getOriginId();
                        if (feedMap.containsKey(feedId)) {
                            item.tagList = (TagList) feedMap.get(feedId);
                        } else
                            item.tagList = defaultFeed;

                        // A save that returns false is not counted.
                        if (ReaderStore.saveItem(item))
                            totalItemCount++;
                    }
                } catch (Throwable t) {
                    // A bad entry is printed and skipped; the rest of the page still imports.
                    t.printStackTrace();
                }
            }

            itemsInBatch = channel.getEntries().size();
            continuation = channel.getContinuation();

            maxItems -= itemsInBatch;

            // With refreshOnly, only the first non-empty page is reported, then the flag turns
            // off. fetchLatest passes the first-sync flag for both arguments, so on a first sync
            // page one is reported with true and later pages through the firstSync branch with
            // false.
            if (refreshOnly && itemsInBatch > 0) {
                notifyProgress(itemsInBatch, refreshOnly);
                refreshOnly = false;
            } else if (firstSync && itemsInBatch > 0)
                notifyProgress(itemsInBatch, false);

            // Another page is fetched only when the cap is not used up, this page was full (30), a
            // continuation exists and the sync is not cancelled.
            if (maxItems > 0 && itemsInBatch >= 30 && continuation != null
                    && !cancelled.get())
                continue;

            break;
        }

        return totalItemCount;
    }

    @SuppressWarnings("unchecked")
    private int fetchLatest() {
        int itemCount = 0;

        try {
            int maxItems = AppSettings.getKeepMaxItems();
            long syncTime = ReaderStore.latestUpdateTime();
            if (!AppSettings.isSyncOnlyNewItems() && ReaderStore.countItems() < maxItems)
                syncTime = 0;

            ReaderService client = SessionManager.getSyncClient();
            itemCount = fetchItems(client, null, syncTime, maxItems, ReaderStore.nullFeed, AppSettings.isSyncUnreadOnly(), AppSettings.isFirstSync(), AppSettings.isFirstSync());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(e);
        }

        return itemCount;
    }

    /**
     * Reconciles starred items with the server. Up to 1000 starred ids are fetched. A locally
     * starred item missing from them loses its star through clearStarAndKeep, and one present is
     * dropped from the set. The ids left, starred on the server but not locally, are fetched in
     * groups and stored flagged.
     */
    protected void fetchUnknownItems() {
        try {
            ReaderService client = SessionManager.getSyncClient();

            int pageSize = 1000;
            Set ids = client.fetchIds(client.getStarredStreamId(), 0, AppSettings.isSyncUnreadOnly(), "newest", pageSize, null);

            for (Iterator it = ReaderStore.starredIdsByOriginalId().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry next = (Map.Entry) it.next();
                String itemId = (String) next.getKey();
                if (!ids.contains(itemId)) {
                    ReaderStore.clearStarAndKeep((Integer) next.getValue());
                } else
                    ids.remove(itemId);
            }

            pageSize = 30;
            // Groups hold 30 ids until fewer remain; 65 ids go as 30, 30, then 5 once batchSize
            // shrinks to the remainder. An empty set gives batchSize 0 and no request.
            int batchSize = (pageSize > ids.size() ? ids.size() : pageSize);
            List fetchIds = new ArrayList(batchSize);
            int remaining = ids.size();
            int itemsInPage = 0;
            for (Iterator it = ids.iterator(); it.hasNext(); ) {
                fetchIds.add(it.next());

                remaining--;
                itemsInPage++;

                if (itemsInPage == batchSize || remaining == 0) {
                    List feedItems = client.fetchItemDetails(fetchIds);
                    for (Iterator it2 = feedItems.iterator(); it2.hasNext(); ) {
                        com.fenrira.model.Article entry = (com.fenrira.model.Article) it2.next();
                        try {
                            Article item = Article.fromEntry(entry);
                            item.flagged = true;

                            // An entry with no attachments list is stored with readState 1 and the
                            // starred stream id as its only attachment.
                            if (item.attachments == null) {
                                item.readState = 1;
                                item.attachments = new ArrayList();
                                item.attachments.add(client.getStarredStreamId());
                            }

                            int itemId = ReaderStore.getItemIdByOriginalId(item.externalId);
                            if (itemId > 0) {
                                item.id = itemId;
                                ReaderStore.updateItemState(item, true);
                            } else {
                                String feedId = entry.getOriginId();
                                // Unlike fetchItems, this reads feedCache directly, and an unknown
                                // origin goes under ReaderStore.nullFeed.
                                if (feedCache.containsKey(feedId)) {
                                    item.tagList = (TagList) feedCache.get(feedId);
                                } else
                                    item.tagList = ReaderStore.nullFeed;

                                ReaderStore.saveItem(item);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    if (remaining < batchSize)
                        batchSize = remaining;
                    fetchIds.clear();
                    itemsInPage = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(e);
        }
    }

    /**
     * Mirrors the server's feeds into the store and rebuilds feedCache. Matching stored feeds are
     * updated in place and new ones created.
     */
    public boolean syncFeeds() throws IOException {
        // Replaced before the server call, so getFeedMap returns this new map from here on.
        feedCache = new HashMap();

        ReaderService client = SessionManager.getSyncClient();
        List serverFeeds = client.getFeeds();
        ArrayList existing = ReaderStore.loadFeeds(ReaderStore.allFeedsQuery);
        HashMap existingMap = new HashMap();
        for (Iterator<TagList> it = existing.iterator(); it.hasNext(); ) {
            TagList stored = it.next();
            existingMap.put(stored.externalId, stored);
        }

        boolean changed = false;

        TagList feed;
        for (Iterator it = serverFeeds.iterator(); it.hasNext(); ) {
            Feed serverFeed = (Feed) it.next();
            String externalId = serverFeed.getId();
            if (existingMap.containsKey(externalId)) {
                // A matched feed is removed from existingMap, so whatever remains after the loop
                // exists only locally.
                feed = (TagList) existingMap.remove(externalId);
            } else {
                feed = new TagList();
                // Only new or removed feeds set changed; a title or category change on an existing
                // feed does not, though every server feed is saved again.
                changed = true;
            }

            feed.name = serverFeed.getTitle();
            feed.sortId = serverFeed.getSortId();
            feed.label = serverFeed.getHtmlUrl();
            feed.setItems(serverFeed.getCategories());
            feed.externalId = serverFeed.getId();
            ReaderStore.saveFeed(feed);

            feedCache.put(feed.externalId, feed);
        }

        // Feeds left over are gone from the server; they count as a change and are deleted.
        if (existingMap.size() > 0)
            changed = true;

        for (Iterator it = existingMap.values().iterator(); it.hasNext(); ) {
            TagList stale = (TagList) it.next();
            ReaderStore.deleteFeed(stale);
        }

        return changed;
    }

    /**
     * Only the first ordering key containing "/root" after position 0 is used. Its value is
     * compared with the saved ordering, then saved. Returns false when no such key exists.
     */
    @SuppressWarnings("unchecked")
    private boolean checkRootChanged(Map orderings) {
        boolean rootChanged = false;

        String currentId = null;
        for (Iterator it = orderings.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry next = (Map.Entry) it.next();
            String id = (String) next.getKey();
            if (id.lastIndexOf("/root") > 0) {
                currentId = (String) next.getValue();
                String savedOrdering = AppSettings.getRootSubscriptionOrdering();
                // A null and a saved value differ; two nulls, or equal strings, count as
                // unchanged.
                rootChanged = (currentId == null && savedOrdering != null)
                        || (currentId != null && !currentId.equals(savedOrdering));

                AppSettings.setRootSubscriptionOrdering(currentId);
                break;
            }
        }
        return rootChanged;
    }

    /**
     * Mirrors the server's subscriptions into the store. Returns true if one was added or removed,
     * its ordering changed, or the root ordering changed. The id cache is cleared only
     * then.
     */
    @SuppressWarnings("unchecked")
    public boolean syncSourceList() throws IOException {
        boolean rootChanged = false;
        ReaderService client = SessionManager.getSyncClient();
        List subList = client.getLabels();
        Map orderings = client.getSubscriptionOrderings();

        // The root ordering is compared and saved before any subscription is touched, and a change
        // there alone makes the result true.
        rootChanged = checkRootChanged(orderings);

        ArrayList oldList = ReaderStore.loadSubscriptions();

        // One Category object is reused for every label, so each field, including id, is reset
        // each round.
        Category newCategory = new Category();
        boolean changed = rootChanged;
        for (Iterator it = subList.iterator(); it.hasNext(); ) {
            Label tag = (Label) it.next();

            String externalId = tag.getId();
            newCategory.id = 0;
            newCategory.type = tag.getLevel();
            newCategory.externalId = externalId;
            newCategory.sortId = tag.getSortId();
            newCategory.label = tag.getLabel();

            if (orderings.containsKey(externalId)) {
                newCategory.ordering = (String) orderings.get(externalId);
            } else
                newCategory.ordering = null;

            // Finds the stored match with Category.equals; an unmatched label is new and marks a
            // change, and is saved with id 0.
            int index = oldList.indexOf(newCategory);
            if (index < 0) {
                changed = true;
            } else {
                Category existingSub = (Category) oldList.get(index);
                // Null-aware ordering comparison: null to a value, a value to null, or two
                // different values all count as a change.
                if (existingSub.ordering == null && newCategory.ordering != null
                        || existingSub.ordering != null
                        && !existingSub.ordering.equals(newCategory.ordering))
                    changed = true;

                newCategory.id = existingSub.id;
                // The stored id is carried over, and the match is removed so that oldList ends
                // holding only subscriptions gone from the server.
                oldList.remove(index);
            }

            ReaderStore.saveSubscription(newCategory);
        }

        if (oldList.size() > 0)
            changed = true;

        for (Iterator it2 = oldList.iterator(); it2.hasNext(); ) {
            Category deletedCategory = (Category) it2.next();
            ReaderStore.deleteSubscription(deletedCategory.id);
        }

        if (changed)
            ReaderStore.clearSubscriptionIdCache();

        return changed;
    }

    @SuppressWarnings("unchecked")
    private void syncReadState() throws IOException {
        PerfTimer timer = new PerfTimer();
        timer.start();

        ReaderService syncClient = SessionManager.getSyncClient();

        String streamId = null;
        int pageSize = ReaderStore.countItems();
        boolean unreadOnly = true;
        long since = 0;
        String order = "newest";

        Set unreadIds = syncClient.fetchIds(streamId, since, unreadOnly, order, pageSize, null);
        timer.logElapsed("Reader", "syncReadState(), fetching time: ");

        Map localIds = ReaderStore.readStateByOriginalId();

        Set markedRead = new HashSet();
        Set markedUnread = new HashSet();

        pageSize = 10;
        // Capped by the number of local ids; with none stored the array has length 0 and
        // markItemsRead writes nothing.
        int batchSize = pageSize > localIds.size() ? localIds.size() : pageSize;
        markItemsRead(localIds, unreadIds, markedRead, markedUnread, batchSize, new String[batchSize]);

        if (markedUnread.size() > 0) {
            batchSize = pageSize > markedUnread.size() ? markedUnread.size() : pageSize;
            markItemsUnread(markedUnread, batchSize, new String[batchSize]);
        }

        timer.logElapsed("Reader", "Total syncReadState() time: ");

        // markedRead holds the ids just written as read, and markedUnread the ids just reset to
        // unread.
        notifyReadStates(markedRead, markedUnread);
    }

    /**
     * A local unread id the server does not list as unread is written with 1 and added to
     * markedRead. A local read id the server lists as unread goes to markedUnread. Groups flush at
     * pageSize, and once fewer ids remain the array shrinks to that count. For example, 25 unread
     * ids give arrays of 10, 10, then 5.
     */
    @SuppressWarnings("unchecked")
    private void markItemsRead(Map localIds, Set unreadIds, Set markedRead, Set markedUnread, int pageSize, String[] tmpArr) {
        int itemsInBatch = 0;
        int remainingIds = localIds.size();
        for (Iterator<Map.Entry<String, Boolean>> it = localIds.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Boolean> next = it.next();
            String externalId = next.getKey();
            boolean isRead = next.getValue();
            if (unreadIds.contains(externalId)) {
                // Removes matched ids from the caller's unreadIds set as it goes.
                unreadIds.remove(externalId);

                if (isRead) {
                    markedUnread.add(externalId);
                }
            } else if (!isRead) {
                tmpArr[itemsInBatch] = externalId;
                itemsInBatch++;
                markedRead.add(externalId);
            }

            remainingIds--;

            if (itemsInBatch == pageSize || (itemsInBatch > 0 && remainingIds == 0)) {
                ReaderStore.updateReadByOriginalIds(tmpArr, 1);
                itemsInBatch = 0;

                if (remainingIds == 0) {
                    break;
                } else if (remainingIds < pageSize) {
                    tmpArr = new String[remainingIds];
                }
            }
        }
    }

    /**
     * Writes 0 for every id in markedUnread, in groups sized as in markItemsRead.
     */
    private void markItemsUnread(Set markedUnread, int pageSize, String[] tmpArr) {
        int i = 0;
        int remainingItems = markedUnread.size();
        for (Iterator it = markedUnread.iterator(); it.hasNext(); ) {
            String externalId = (String) it.next();
            tmpArr[i] = externalId;
            i++;

            remainingItems--;

            // For example, 12 ids give arrays of 10 and then 2.
            if (i == pageSize || (i > 0 && remainingItems == 0)) {
                ReaderStore.updateReadByOriginalIds(tmpArr, 0);
                i = 0;

                if (remainingItems == 0) {
                    break;
                } else if (remainingItems < pageSize) {
                    tmpArr = new String[remainingItems];
                }
            }
        }
    }

    /**
     * Sends a single job through its handler's onRecord and deletes it only on success. Returns
     * false when no handler matches the type or anything throws, leaving the job queued.
     */
    public boolean applyChange(SyncJob job) {
        try {
            RecordCallback handler = findHandler(job.type);
            if (handler != null) {
                handler.onRecord(job);
                ReaderStore.deleteJobById(job.id);
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Loads up to 1000 jobs at a time and sends runs of up to 100 consecutive jobs for which
     * isSameJob holds; 250 matching jobs go as 100, 100, 50. Cancelling returns at once and leaves
     * unsent jobs queued. A load that starts with the job the one before started with means that
     * job failed again (a 401, say), so the rest stay queued for the next sync.
     */
    private void flushPending() {
        int maxItems = 1000;
        int batchSize = 100;
        long firstId = -1;

        while (!cancelled.get()) {
            ArrayList jobList = ReaderStore.loadJobs(maxItems);
            // A load that starts with the same job id as the previous load stops the loop here.
            if (jobList.size() > 0 && ((SyncJob) jobList.get(0)).id == firstId)
                break;
            ArrayList batchJobs = new ArrayList();
            SyncJob last = null;

            for (Iterator it = jobList.iterator(); it.hasNext(); ) {
                SyncJob job = (SyncJob) it.next();

                if (cancelled.get())
                    return;

                // The current batch is sent before adding this job when it already holds 100 jobs
                // or this job fails isSameJob against the previous one.
                if (batchJobs.size() == batchSize || (last != null && !last.isSameJob(job))) {
                    sendBatch(batchJobs);
                    batchJobs.clear();
                }

                batchJobs.add(job);
                last = job;
            }
            if (batchJobs.size() > 0) {
                sendBatch(batchJobs);
            }
            // A load shorter than 1000 jobs means the queue has been read to the end.
            if (jobList.size() < maxItems)
                break;
            firstId = ((SyncJob) jobList.get(0)).id;
        }
    }

    @SuppressWarnings("unchecked")
    public void sendBatch(ArrayList jobList) {
        try {
            // The handler is picked from the first job's type and receives the whole list. No
            // handler leaves the jobs queued, and an empty list throws inside the try and is only
            // printed.
            RecordCallback handler = findHandler(((SyncJob) jobList.get(0)).type);
            if (handler == null)
                return;

            handler.onRecords(jobList);
            for (Iterator it = jobList.iterator(); it.hasNext(); ) {
                SyncJob job = (SyncJob) it.next();
                ReaderStore.deleteJobById(job.id);
            }
        } catch (com.google.reader.HttpStatusException e) {
            // When statusCode is 401 the jobs stay queued for a later flush. Any other value deletes
            // them so they are not resent. Other failures leave them queued.
            if (e.statusCode != 401) {
                for (Iterator it = jobList.iterator(); it.hasNext(); ) {
                    SyncJob job = (SyncJob) it.next();
                    ReaderStore.deleteJobById(job.id);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The first handler registered for a getJobType() value wins; later ones with the same key are
     * ignored.
     */
    @SuppressWarnings("unchecked")
    private void registerHandler(RecordCallback handler) {
        if (!handlersByType.containsKey(handler.getJobType())) {
            handlersByType.put(handler.getJobType(), handler);
        }
    }

    private RecordCallback findHandler(String type) {
        // Returns null for a type with no registered handler.
        return handlersByType.containsKey(type) ? (RecordCallback) handlersByType.get(type) : null;
    }

}
