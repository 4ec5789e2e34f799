/*
 * Converts Fenrira API JSON into sessions, labels, feeds, categories, articles, counters and feed
 * info by walking a Jackson token stream by hand. Every public method first checks the opening
 * token and returns an empty or default result when it is wrong. It then loops over fields until
 * nextToken yields something other than FIELD_NAME, which is the closing brace. parseEntry and
 * readFields both start on an object's START_OBJECT and stop on its END_OBJECT, so the callers'
 * loops can step on to the next element. Values that go unused are passed over with skipChildren.
 */
package com.fenrira.api;

import com.fenrira.model.Article;
import com.fenrira.model.Category;
import com.fenrira.model.Counter;
import com.fenrira.model.Feed;
import com.fenrira.model.Label;
import com.fenrira.model.Link;
import com.fenrira.model.Media;
import com.fenrira.model.Session;
import com.zalvovel.model.FeedInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads the Fenrira API's JSON answers into the shared model. Each method reads one whole answer
 * from a parser that stands before its first token.
 */
class FeedJsonParser {

    /**
     * Profile: {"id"}.
     */
    static Session parseUserInfo(JsonParser parser) throws IOException {
        Session session = new Session();
        if (parser.nextToken() == JsonToken.START_OBJECT) {
            // Only a top-level id is read; if it is missing, or the answer is not an object, the
            // user id is left unset.
            session.setUserId((String) readFields(parser).get("id"));
        }
        return session;
    }

    /**
     * Categories: [{"id","label"}], each a level 2 label.
     */
    static List parseCategories(JsonParser parser) throws IOException {
        List labels = new ArrayList();
        if (parser.nextToken() == JsonToken.START_ARRAY) {
            // The loop ends at END_ARRAY or at the first element that is not an object.
            while (parser.nextToken() == JsonToken.START_OBJECT) {
                Map fields = readFields(parser);
                Label label = new Label();
                label.setId((String) fields.get("id"));
                label.setLabel((String) fields.get("label"));
                // Every category becomes a level 2 label, the same level ReaderParser gives user
                // labels.
                label.setLevel((byte) 2);
                labels.add(label);
            }
        }
        return labels;
    }

    /**
     * Preferences: a flat object of strings.
     */
    static Map parseMap(JsonParser parser) throws IOException {
        Map map = new HashMap();
        if (parser.nextToken() == JsonToken.START_OBJECT) {
            // Nested values are dropped, and numbers or booleans arrive as their text, for example
            // true as "true".
            map = readFields(parser);
        }
        return map;
    }

    /**
     * Subscriptions: [{"id","title","website","categories":[{"id"}],"sortid","updated"}].
     */
    static List parseFeeds(JsonParser parser) throws IOException {
        List feeds = new ArrayList();
        if (parser.nextToken() != JsonToken.START_ARRAY) {
            return feeds;
        }
        while (parser.nextToken() == JsonToken.START_OBJECT) {
            Feed feed = new Feed();
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                // Reading the value token here lets each branch check its type before using it.
                JsonToken token = parser.nextToken();
                if ("id".equals(name)) {
                    feed.setId(text(parser));
                } else if ("title".equals(name)) {
                    feed.setTitle(text(parser));
                } else if ("website".equals(name)) {
                    feed.setHtmlUrl(text(parser));
                } else if ("sortid".equals(name)) {
                    feed.setSortId(text(parser));
                } else if ("updated".equals(name) && token == JsonToken.VALUE_NUMBER_INT) {
                    feed.setUpdated(parser.getLongValue());
                } else if ("categories".equals(name) && token == JsonToken.START_ARRAY) {
                    while (parser.nextToken() == JsonToken.START_OBJECT) {
                        // A category object without an id adds null; the ids are added in array
                        // order.
                        feed.getCategories().add(readFields(parser).get("id"));
                    }
                } else {
                    // Unknown and mistyped fields end up here. skipChildren passes a whole object
                    // or array and does nothing on a scalar.
                    parser.skipChildren();
                }
            }
            // A feed is added even when none of its fields were recognised.
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * Stream contents: {"continuation","items":[entry]}. The continuation is kept in the category,
     * null at the end of the stream.
     */
    static Category parseStreamContents(JsonParser parser) throws IOException {
        Category category = new Category();
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            return category;
        }
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            JsonToken token = parser.nextToken();
            if ("continuation".equals(name)) {
                // A JSON null continuation becomes null through text.
                category.setContinuation(text(parser));
            } else if ("items".equals(name) && token == JsonToken.START_ARRAY) {
                while (parser.nextToken() == JsonToken.START_OBJECT) {
                    // parseEntry leaves the parser on the entry's END_OBJECT, so the next
                    // nextToken reaches the following element or END_ARRAY.
                    category.getEntries().add(parseEntry(parser));
                }
            } else {
                parser.skipChildren();
            }
        }
        return category;
    }

    /**
     * Stream ids: {"ids":[...]}.
     */
    static Set parseIdSet(JsonParser parser) throws IOException {
        Set ids = new HashSet();
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            return ids;
        }
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            // The value token is always read before the name is tested, so other fields are
            // consumed; only an array under ids is walked.
            if (parser.nextToken() == JsonToken.START_ARRAY && "ids".equals(name)) {
                // Only string elements are collected, and the loop stops at END_ARRAY. Repeated
                // ids collapse into one entry in the set.
                while (parser.nextToken() == JsonToken.VALUE_STRING) {
                    ids.add(parser.getText());
                }
            } else {
                parser.skipChildren();
            }
        }
        return ids;
    }

    /**
     * Entries: a top-level array of entries.
     */
    static List parseItems(JsonParser parser) throws IOException {
        List items = new ArrayList();
        // Same element walk as the items array in parseStreamContents, but here the answer is a
        // bare array.
        if (parser.nextToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() == JsonToken.START_OBJECT) {
                items.add(parseEntry(parser));
            }
        }
        return items;
    }

    /**
     * Feed: {"title","description","website"}; null when the answer is not an object.
     */
    static FeedInfo parseFeedInfo(JsonParser parser) throws IOException {
        // A non-object answer gives null, unlike the other methods, which return empty results;
        // missing fields leave their FeedInfo values null.
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            return null;
        }
        Map fields = readFields(parser);
        FeedInfo info = new FeedInfo();
        info.setTitle((String) fields.get("title"));
        info.setDescription((String) fields.get("description"));
        info.setUrl((String) fields.get("website"));
        return info;
    }

    /**
     * Marker counts: {"unreadcounts":[{"id","count"}]}.
     */
    static List parseUnreadCounts(JsonParser parser) throws IOException {
        List counters = new ArrayList();
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            return counters;
        }
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            // The array token is read before the name test, so other fields are skipped whole.
            if (parser.nextToken() == JsonToken.START_ARRAY && "unreadcounts".equals(name)) {
                while (parser.nextToken() == JsonToken.START_OBJECT) {
                    Map fields = readFields(parser);
                    Counter counter = new Counter();
                    counter.itemId = (String) fields.get("id");
                    if (fields.get("count") != null) {
                        // readFields stores scalars as text, so a count of 12 arrives as "12" and
                        // parses to 12. A missing count leaves the counter's default, and text
                        // such as "1.5" throws NumberFormatException.
                        counter.count = Integer.parseInt((String) fields.get("count"));
                    }
                    counters.add(counter);
                }
            } else {
                parser.skipChildren();
            }
        }
        return counters;
    }

    /**
     * Called with the parser on an entry's START_OBJECT; it reads fields until END_OBJECT.
     * Enclosures are gathered in a local list and set at the end, so an entry without them gets an
     * empty list.
     */
    private static Article parseEntry(JsonParser parser) throws IOException {
        Article entry = new Article();
        List enclosures = new ArrayList();
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            JsonToken token = parser.nextToken();
            if ("id".equals(name)) {
                entry.setId(text(parser));
            } else if ("title".equals(name)) {
                entry.setTitle(text(parser));
            } else if ("crawled".equals(name) && token == JsonToken.VALUE_NUMBER_INT) {
                entry.setCrawledAt(parser.getLongValue());
            } else if ("published".equals(name) && token == JsonToken.VALUE_NUMBER_INT) {
                entry.setPublishedAt(parser.getLongValue());
            } else if ("unread".equals(name) && token.isScalarValue()) {
                // "unread": false marks the entry read. true, or any other scalar such as a
                // string, leaves it unread.
                entry.setRead(token == JsonToken.VALUE_FALSE);
            } else if (("tags".equals(name) || "categories".equals(name)) && token == JsonToken.START_ARRAY) {
                while (parser.nextToken() == JsonToken.START_OBJECT) {
                    String id = (String) readFields(parser).get("id");
                    entry.getCategories().add(id);
                    // An id ending in /tag/global.saved, such as user/x/tag/global.saved, also
                    // stars the entry; every id, null included, is added to the categories.
                    if (id != null && id.endsWith("/tag/global.saved")) {
                        entry.setStarred(true);
                    }
                }
            } else if ("alternate".equals(name) && token == JsonToken.START_ARRAY) {
                Link link;
                // Link.parse is called until it returns null; the entry link is set only while it
                // is still null, so later links do not replace it.
                while ((link = Link.parse(parser)) != null) {
                    if (entry.getLink() == null) {
                        entry.setLink(link.href);
                    }
                }
            } else if ("enclosure".equals(name) && token == JsonToken.START_ARRAY) {
                Link link;
                // Each link becomes one Media with its href and type, kept in array order.
                while ((link = Link.parse(parser)) != null) {
                    Media media = new Media();
                    media.href = link.href;
                    media.type = link.type;
                    enclosures.add(media);
                }
            } else if ("origin".equals(name) && token == JsonToken.START_OBJECT) {
                // Only streamId and title of the origin are kept; nested values inside it are
                // skipped by readFields.
                Map fields = readFields(parser);
                entry.setOriginId((String) fields.get("streamId"));
                entry.setOriginTitle((String) fields.get("title"));
            } else if ("visual".equals(name) && token == JsonToken.START_OBJECT) {
                entry.setImageUrl((String) readFields(parser).get("url"));
            } else if ("summary".equals(name) && token == JsonToken.START_OBJECT) {
                entry.setSummary((String) readFields(parser).get("content"));
            } else if ("content".equals(name) && token == JsonToken.START_OBJECT) {
                entry.setContent((String) readFields(parser).get("content"));
            } else {
                parser.skipChildren();
            }
        }
        entry.setEnclosures(enclosures);
        return entry;
    }

    /**
     * Reads the current object's scalar fields as text by name; nested values are skipped.
     */
    private static Map readFields(JsonParser parser) throws IOException {
        // Leaves the parser on the object's END_OBJECT. When a name repeats, the last value wins,
        // and a JSON null is stored as a null value.
        Map fields = new HashMap();
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            if (parser.nextToken().isScalarValue()) {
                fields.put(name, text(parser));
            } else {
                parser.skipChildren();
            }
        }
        return fields;
    }

    private static String text(JsonParser parser) throws IOException {
        // A JSON null yields null rather than the text "null"; numbers and booleans yield their
        // text.
        return parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
    }
}
