/*
 * Creates the SQLite schema of the content database the first time it is opened. The schema holds
 * tables for feeds, items, images, tags and jobs, a tagOfItems link table, an itemsByTags view of
 * tagged items, and delete triggers that keep the link table in step. In tagOfItems, ITEM_TYPE 1
 * links a tag to a feed and ITEM_TYPE 2 links a tag to an item, and both the view and the triggers
 * rely on those two values. The upgrade and open hooks add nothing to the schema created here.
 */
package com.soltato.reader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ContentsDatabaseHelper extends SQLiteOpenHelper {

    final ContentsProvider provider;

    ContentsDatabaseHelper(ContentsProvider provider,
                           Context context) {
        // Opens or creates the file content.db with the default cursor factory at schema version
        // 1. SQLiteOpenHelper runs onCreate only when the file has no schema yet, so editing a
        // statement below affects only newly created databases.
        super(context, "content.db", null, 1);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Feeds.
        db.execSQL("CREATE TABLE feeds (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITLE VARCHAR(255),ORIGINAL_ID VARCHAR(1000),HTML_URL VARCHAR(1000),TAGS VARCHAR(2000),SORT_VALUE VARCHAR(200),OPTIONS INTEGER);");
        // ORIGINAL_ID of feeds is indexed but not unique, so a lookup by it can return several
        // feeds.
        db.execSQL("CREATE INDEX IF NOT EXISTS feedsOriginalIdIndex ON feeds (ORIGINAL_ID);");

        // Items.
        db.execSQL("CREATE TABLE items (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITLE VARCHAR(255),DESCRIPTION VARCHAR(400),CONTENT LONGTEXT,PUB_DATE INTEGER,LINK VARCHAR(1000),IMAGE_URL VARCHAR(1000),READ INTEGER,SHARED INTEGER,STARRED INTEGER,LIKED INTEGER,KEPT INTEGER,ORIGINAL_ID VARCHAR(200) UNIQUE,FEED_ID INTEGER,UPDATE_TIME INTEGER,SOURCE VARCHAR(1000),AUTHOR VARCHAR(100));");
        // Items declare ORIGINAL_ID UNIQUE, so inserting a second item with an existing
        // ORIGINAL_ID fails with a constraint error. The indexes below serve lookups and ordering
        // by link, feed, read state, publication date, update time and original id.
        db.execSQL("CREATE INDEX IF NOT EXISTS itemsLinkIndex ON items (LINK);");
        db.execSQL("CREATE INDEX IF NOT EXISTS itemsFeedIdIndex ON items (FEED_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS itemsReadIndex ON items (READ);");
        db.execSQL("CREATE INDEX IF NOT EXISTS itemsPubDateIndex ON items (PUB_DATE);");
        db.execSQL("CREATE INDEX IF NOT EXISTS itemsUpdateTimeIndex ON items (UPDATE_TIME);");
        db.execSQL("CREATE INDEX IF NOT EXISTS itemsOriginalIdIndex ON items (ORIGINAL_ID);");

        // Images.
        db.execSQL("CREATE TABLE images (ID INTEGER PRIMARY KEY AUTOINCREMENT,URL VARCHAR(1000),RETRIES INTEGER,UPDATE_TIME INTEGER,STATUS INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS imagesUrlIndex ON images (URL);");
        db.execSQL("CREATE INDEX IF NOT EXISTS imagesUpdateTimeIndex ON images (UPDATE_TIME);");
        db.execSQL("CREATE INDEX IF NOT EXISTS imagesStatusIndex ON images (STATUS);");


        // Tags.
        db.execSQL("CREATE TABLE tags (ID INTEGER PRIMARY KEY AUTOINCREMENT,TYPE INTEGER,ORIGINAL_ID VARCHAR(200),TITLE VARCHAR(500),SORT_ID VARCHAR(200),ICON VARCHAR(500),SUBSCRIPTION_ORDERING LONGTEXT);");
        db.execSQL("CREATE INDEX IF NOT EXISTS tagsTypeIndex ON tags (TYPE);");
        db.execSQL("CREATE INDEX IF NOT EXISTS tagsNameIndex ON tags (ORIGINAL_ID);");

        // Tag's Of Items.
        db.execSQL("CREATE TABLE tagOfItems (ID INTEGER PRIMARY KEY AUTOINCREMENT,ITEM_ID INTEGER,ITEM_TYPE INTEGER,TAG_ID INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS tagOfItemsItemIdIndex ON tagOfItems (ITEM_ID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS tagOfItemsItemTypeIndex ON tagOfItems (ITEM_TYPE);");
        // The TAG_ID index also serves the itemsByTags view created next. That view inner-joins
        // items with their type 2 links, so an item with three tags yields three rows and an
        // untagged item yields none.
        db.execSQL("CREATE INDEX IF NOT EXISTS tagOfItemsTagIdIndex ON tagOfItems (TAG_ID);");

        // ItemsByTags.
        db.execSQL("CREATE VIEW itemsByTags AS SELECT items.ID AS ID,items.TITLE AS TITLE, items.DESCRIPTION AS DESCRIPTION, items.CONTENT AS CONTENT, items.PUB_DATE AS PUB_DATE, items.LINK AS LINK, items.IMAGE_URL AS IMAGE_URL, items.READ AS READ, items.SHARED AS SHARED, items.STARRED AS STARRED, items.LIKED AS LIKED, items.KEPT AS KEPT, items.ORIGINAL_ID AS ORIGINAL_ID,items.SOURCE AS SOURCE,items.AUTHOR AS AUTHOR,items.FEED_ID AS FEED_ID, items.UPDATE_TIME AS UPDATE_TIME, tagOfItems.TAG_ID AS TAG_ID FROM items INNER JOIN tagOfItems ON items.ID = tagOfItems.ITEM_ID AND tagOfItems.ITEM_TYPE=2");

        // Jobs.
        db.execSQL("CREATE TABLE jobs (ID INTEGER PRIMARY KEY AUTOINCREMENT,JOB_TYPE VARCHAR(50),PARAMS VARCHAR(1000));");
        db.execSQL("CREATE INDEX IF NOT EXISTS jobsParamsIndex ON jobs (PARAMS);");

        // Triggers.
        db.execSQL("CREATE TRIGGER delete_channel_tags_trigger  AFTER DELETE ON feeds FOR EACH ROW BEGIN  \tDELETE FROM tagOfItems \tWHERE ITEM_TYPE=1 \t\tAND ITEM_ID=old.ID; END;");
        // Deleting an item removes its type 2 links, as the trigger above does with type 1 links
        // for a deleted feed, so no link row outlives its feed or item.
        db.execSQL("CREATE TRIGGER delete_item_tags_trigger_on_item_deleted  AFTER DELETE ON items FOR EACH ROW BEGIN  \tDELETE FROM tagOfItems \tWHERE ITEM_TYPE=2 \t\tAND ITEM_ID=old.ID; END;");
        // Deleting a tag removes only its ITEM_TYPE 2 links; links with ITEM_TYPE 1 that point at
        // that tag stay in place.
        db.execSQL("CREATE TRIGGER delete_item_tags_trigger_on_tag_deleted  AFTER DELETE ON tags FOR EACH ROW BEGIN  \tDELETE FROM tagOfItems \tWHERE ITEM_TYPE=2 \t\tAND TAG_ID=old.ID; END;");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

}
