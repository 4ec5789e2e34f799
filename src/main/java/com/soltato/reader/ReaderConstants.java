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
}
