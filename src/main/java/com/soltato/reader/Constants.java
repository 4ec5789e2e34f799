/*
 * Default ints for list settings, taken from ReaderConstants so that the defaults and the stored
 * values are the same constants. DEFAULT_SORT_SUBSCRIPTIONS_BY is a bare 0 instead.
 */
package com.soltato.reader;

/**
 * Default values of the settings whose lists store ReaderConstants values.
 */
public final class Constants {
    public static final int DEFAULT_SORT_BY = ReaderConstants.SORT_BY_NEWEST;
    public static final int DEFAULT_MARK_ALL_AS_READ_BEHAVIOUR = ReaderConstants.MARK_AS_READ_MENU;
    public static final int DEFAULT_SORT_SUBSCRIPTIONS_BY = 0;
    public static final int DEFAULT_PRIMARY_ITEM_ACTION = ReaderConstants.ITEM_ACTION_STAR;
    public static final int DEFAULT_SECONDARY_ITEM_ACTION = ReaderConstants.ITEM_ACTION_MARK_READ;
}
