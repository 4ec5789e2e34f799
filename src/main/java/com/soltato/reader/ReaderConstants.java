package com.soltato.reader;

import java.util.HashSet;
import java.util.Set;

public class ReaderConstants {
    /**
     * One set shared process-wide. HashSet is unsynchronized, so access from several threads needs
     * outside locking.
     */
    public static final Set pendingSet = new HashSet< >();
    /**
     * Modes of MainController, which ItemListListener compares against.
     */
    public static int MODE_LIST = 1;
    public static int MODE_DETAIL = 2;
    public static int PANE_NONE = 0;
    public static int PANE_LEFT = 1;
    public static int PANE_RIGHT = 2;
    public static int STATE_OFF = 0;
    public static int STATE_ON = 1;
    public static int LEVEL_NONE = 0;
    public static int LEVEL_LOW = 1;
    public static int LEVEL_MEDIUM = 2;
    public static int LEVEL_HIGH = 3;
    public static int LEVEL_MAX = 4;
    /**
     * Item actions, stored as strings by the primary_item_action and secondary_item_action lists.
     * The other names are aliases used by the list adapter and the item fragments.
     */
    public static final int ITEM_ACTION_NONE = 0;
    public static final int ITEM_ACTION_STAR = 1;
    public static final int ITEM_ACTION_SHARE = 2;
    public static final int ITEM_ACTION_WEB = 3;
    public static final int ITEM_ACTION_MARK_READ = 4;
    public static final int ACTION_NONE = ITEM_ACTION_NONE;
    public static final int ACTION_STAR = ITEM_ACTION_STAR;
    public static final int ACTION_SHARE = ITEM_ACTION_SHARE;
    public static final int ACTION_OPEN_WEB = ITEM_ACTION_WEB;
    public static final int ACTION_EXPORT = ITEM_ACTION_WEB;
    public static final int ACTION_MARK_READ = ITEM_ACTION_MARK_READ;
    public static final int ACTION_TOGGLE_READ = ITEM_ACTION_MARK_READ;
    /**
     * Item sort order, stored as an int under sort_by. The other names are aliases used by the controllers.
     * DEFAULT_MARK_MODE is the sort the widget passes when it marks its items as read.
     */
    public static final int SORT_BY_NEWEST = 0;
    public static final int SORT_BY_OLDEST = 1;
    public static final int SORT_NEWEST = SORT_BY_NEWEST;
    public static final int SORT_OLDEST = SORT_BY_OLDEST;
    public static final int DEFAULT_MARK_MODE = SORT_BY_NEWEST;
    /**
     * Mark-all-as-read behaviour, stored as a string by the mark_all_as_read_behaviour list. Every name of MENU
     * means that the top-level menu item only opens the submenu.
     */
    public static final int MARK_AS_READ_MENU = 0;
    public static final int MARK_AS_READ_ALL = 1;
    public static final int MARK_AS_READ_VISIBLE = 2;
    public static final int MARK_AS_READ_PROMPT = MARK_AS_READ_MENU;
    public static final int MARK_AS_READ_DISABLED = MARK_AS_READ_MENU;
    public static final int MARK_ALL_AS_READ_NONE = MARK_AS_READ_MENU;
    /**
     * Subscription sort by title, stored as a string by the sort_subscriptions_by list (0 keeps the server order).
     */
    public static final int SORT_SUBSCRIPTIONS_BY_TITLE = 1;
}
