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
     * ItemListListener compares mode against the literals 1 and 2, which match these values.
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
     * The other names are aliases used by the adapters, cards and settings screens.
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
    public static final int VIEW_MODE_L = ITEM_ACTION_NONE;
    public static final int VIEW_MODE_H = ITEM_ACTION_STAR;
    public static final int VIEW_MODE_I = ITEM_ACTION_SHARE;
    public static final int VIEW_MODE_J = ITEM_ACTION_WEB;
    public static final int VIEW_MODE_K = ITEM_ACTION_MARK_READ;
}
