/*
 * Holds two int arrays along with named positions into them. Each AppTheme_ constant is an index
 * from 0 to 64 into the 65-entry AppTheme array, and the two SliderPreference_ constants index its
 * two-entry array. The array values rise by one from each entry to the next, and SliderPreference
 * carries on from where AppTheme ends, so the two arrays share no value. Code that reads an array
 * by one of these indices depends on the order of the entries. Inserting or removing an entry
 * shifts every later position, and the constants would need renumbering to match.
 */
package com.soltato.reader;

public final class StyleableIds {

    /**
     * maxText is declared first but sits at position 1; minText is position 0.
     */
    public static final int SliderPreference_maxText = 1;

    public static final int SliderPreference_minText = 0;

    /**
     * AppTheme indices follow declaration order from 0 without gaps or repeats, ending at 64 with
     * itemViewStyle.
     */
    public static final int AppTheme_listDragShadowBackground = 0;

    public static final int AppTheme_menuIconShowReadItems = 1;

    public static final int AppTheme_menuIconHideReadItems = 2;

    public static final int AppTheme_menuIconMarkAsRead = 3;

    public static final int AppTheme_menuIconSortByNewest = 4;

    public static final int AppTheme_menuIconSortByOldest = 5;

    public static final int AppTheme_menuIconSortByMagic = 6;

    public static final int AppTheme_menuIconExpand = 7;

    public static final int AppTheme_menuIconCompact = 8;

    /**
     * Paired icons sit next to each other: share and share-off at 9 and 10, star and star-off at
     * 12 and 13, keep-unread and keep-unread-off at 15 and 16.
     */
    public static final int AppTheme_menuIconShare = 9;

    public static final int AppTheme_menuIconShareOff = 10;

    public static final int AppTheme_menuIconShareOther = 11;

    public static final int AppTheme_menuIconStar = 12;

    public static final int AppTheme_menuIconStarOff = 13;

    public static final int AppTheme_menuIconNotes = 14;

    public static final int AppTheme_menuIconKeepUnread = 15;

    public static final int AppTheme_menuIconKeepUnreadOff = 16;

    public static final int AppTheme_menuIconTag = 17;

    public static final int AppTheme_menuIconWeb = 18;

    public static final int AppTheme_menuIconMobilize = 19;

    public static final int AppTheme_menuIconGallery = 20;

    public static final int AppTheme_menuIconSpeak = 21;

    public static final int AppTheme_menuIconRefresh = 22;

    public static final int AppTheme_menuIconSettings = 23;

    public static final int AppTheme_menuIconHelp = 24;

    public static final int AppTheme_listBackground = 25;

    public static final int AppTheme_listTagSelector = 26;

    public static final int AppTheme_listItemSelector = 27;

    public static final int AppTheme_listReadItemSelector = 28;

    public static final int AppTheme_leftFadingEdge = 29;

    public static final int AppTheme_rightFadingEdge = 30;

    public static final int AppTheme_groupIndicator = 31;

    public static final int AppTheme_divider = 32;

    public static final int AppTheme_dividerHeight = 33;

    public static final int AppTheme_navigationBackground = 34;

    public static final int AppTheme_contentBackground = 35;

    /**
     * From 36 to 43 the read and unread colours alternate: each read entry is at an even index and
     * its unread partner at the next odd one.
     */
    public static final int AppTheme_readItemTitleColor = 36;

    public static final int AppTheme_unreadItemTitleColor = 37;

    public static final int AppTheme_readItemDateColor = 38;

    public static final int AppTheme_unreadItemDateColor = 39;

    public static final int AppTheme_readItemChannelColor = 40;

    public static final int AppTheme_unreadItemChannelColor = 41;

    public static final int AppTheme_readItemDescriptionColor = 42;

    public static final int AppTheme_unreadItemDescriptionColor = 43;

    public static final int AppTheme_unreadCountColor = 44;

    public static final int AppTheme_magazineBackground = 45;

    public static final int AppTheme_magazineUnreadCellBackground = 46;

    public static final int AppTheme_magazineReadCellBackground = 47;

    public static final int AppTheme_magazineDescriptionColor = 48;

    public static final int AppTheme_iconExpandCollapse = 49;

    public static final int AppTheme_checkButton = 50;

    public static final int AppTheme_starButton = 51;

    public static final int AppTheme_iconLatest = 52;

    public static final int AppTheme_iconStarred = 53;

    public static final int AppTheme_iconShared = 54;

    public static final int AppTheme_iconTag = 55;

    public static final int AppTheme_iconFeed = 56;

    public static final int AppTheme_iconPeople = 57;

    public static final int AppTheme_iconPeopleTag = 58;

    public static final int AppTheme_iconBloggerTag = 59;

    public static final int AppTheme_iconMenu = 60;

    public static final int AppTheme_iconBack = 61;

    public static final int AppTheme_iconUp = 62;

    public static final int AppTheme_iconDown = 63;

    public static final int AppTheme_itemViewStyle = 64;

    /**
     * Eight rows of eight plus one final entry make 65 values, matching indices 0 to 64.
     */
    public static final int[] AppTheme = new int[] {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
            0x7f010040
    };

    /**
     * Two entries, read through SliderPreference_minText at 0 and SliderPreference_maxText at 1.
     */
    public static final int[] SliderPreference = new int[] {
            0x7f010041,
            0x7f010042
    };
}
