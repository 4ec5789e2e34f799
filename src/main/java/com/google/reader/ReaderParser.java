/*
 * Converts Google-Reader-style API JSON into the shared model by walking a Jackson token stream.
 * Most list answers go through enterArray, which passes over the top-level object's other fields
 * and stops on the named array. Stream contents go through parseItem, whose read, starred and kept
 * flags come from matching category tags against the state stream ids in a StreamIds. These
 * methods do not check the opening token, so they expect a top-level object. readStrings and
 * parseItem leave the parser on the object's END_OBJECT so that element loops can continue.
 */
package com.google.reader;

import com.fenrira.model.Annotation;
import com.fenrira.model.Article;
import com.fenrira.model.Category;
import com.fenrira.model.Counter;
import com.fenrira.model.Feed;
import com.fenrira.model.Label;
import com.fenrira.model.Media;
import com.fenrira.model.Session;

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
 * Reads the JSON answers of the Google-Reader-style API into the shared model. Each method reads
 * one whole answer from a parser that stands before its first token.
 */
class ReaderParser {

	static Session parseUserInfo(JsonParser jp) throws IOException {
		Session session = new Session();
		// Steps onto the opening brace without checking it.
		jp.nextToken();
		while (jp.nextToken() == JsonToken.FIELD_NAME) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("userId".equals(name)) {
				// Only userId is kept; if it is absent, the session's user id is left unset.
				session.setUserId(text(jp));
			} else {
				jp.skipChildren();
			}
		}
		return session;
	}

	/**
	 * {"subscriptions":[{"id","title","categories":[{"id"}],"sortid","url","htmlUrl"}]}
	 */
	static List parseSubscriptions(JsonParser jp) throws IOException {
		List feeds = new ArrayList();
		// The loop runs only when enterArray found the array, and it stops at END_ARRAY or at the
		// first element that is not an object.
		for (boolean more = enterArray(jp, "subscriptions"); more && jp.nextToken() == JsonToken.START_OBJECT; ) {
			Feed feed = new Feed();
			while (jp.nextToken() == JsonToken.FIELD_NAME) {
				String name = jp.getCurrentName();
				jp.nextToken();
				if ("id".equals(name)) {
					feed.setId(text(jp));
				} else if ("title".equals(name)) {
					feed.setTitle(text(jp));
				} else if ("htmlUrl".equals(name)) {
					feed.setHtmlUrl(text(jp));
				} else if ("url".equals(name)) {
					feed.setUrl(text(jp));
				} else if ("sortid".equals(name)) {
					feed.setSortId(text(jp));
				} else if ("categories".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
					while (jp.nextToken() == JsonToken.START_OBJECT) {
						// readId gives null for a category object without an id, and that null is
						// still added.
						feed.getCategories().add(readId(jp));
					}
				} else {
					jp.skipChildren();
				}
			}
			feeds.add(feed);
		}
		return feeds;
	}

	/**
	 * {"tags":[{"id","sortid"}]}; state tags get level 1, user labels level 2.
	 */
	static List parseTags(JsonParser jp) throws IOException {
		List labels = new ArrayList();
		for (boolean more = enterArray(jp, "tags"); more && jp.nextToken() == JsonToken.START_OBJECT; ) {
			Label label = new Label();
			while (jp.nextToken() == JsonToken.FIELD_NAME) {
				String name = jp.getCurrentName();
				jp.nextToken();
				if ("id".equals(name)) {
					String id = text(jp);
					label.setId(id);
					// The label is the last path segment: user/1/label/News gives News at level 2,
					// and user/1/state/com.google/starred gives starred at level 1.
					label.setLabel(id.substring(id.lastIndexOf('/') + 1));
					label.setLevel((byte) (id.contains("/label/") ? 2 : 1));
				} else if ("sortid".equals(name)) {
					label.setSortId(text(jp));
				} else {
					jp.skipChildren();
				}
			}
			labels.add(label);
		}
		return labels;
	}

	/**
	 * {"streamprefs":{"<stream id>":[{"id":"subscription-ordering","value"}]}} gives stream id to
	 * ordering.
	 */
	static Map parseStreamPrefs(JsonParser jp) throws IOException {
		Map prefs = new HashMap();
		jp.nextToken();
		while (jp.nextToken() == JsonToken.FIELD_NAME) {
			String name = jp.getCurrentName();
			// Anything other than an object under streamprefs is skipped whole.
			if (jp.nextToken() != JsonToken.START_OBJECT || !"streamprefs".equals(name)) {
				jp.skipChildren();
				continue;
			}
			while (jp.nextToken() == JsonToken.FIELD_NAME) {
				String streamId = jp.getCurrentName();
				// A stream whose value is not an array is skipped.
				if (jp.nextToken() != JsonToken.START_ARRAY) {
					jp.skipChildren();
					continue;
				}
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					String key = null;
					String value = null;
					while (jp.nextToken() == JsonToken.FIELD_NAME) {
						String field = jp.getCurrentName();
						jp.nextToken();
						if ("id".equals(field)) {
							key = text(jp);
						} else if ("value".equals(field)) {
							value = text(jp);
						} else {
							jp.skipChildren();
						}
					}
					// Only the subscription-ordering pref is kept. If it repeats for a stream, the
					// last value wins, and a missing value is stored as null.
					if ("subscription-ordering".equals(key)) {
						prefs.put(streamId, value);
					}
				}
			}
		}
		return prefs;
	}

	/**
	 * {"unreadcounts":[{"id","count"}]}
	 */
	static ArrayList parseUnreadCounts(JsonParser jp) throws IOException {
		ArrayList counters = new ArrayList();
		for (boolean more = enterArray(jp, "unreadcounts"); more && jp.nextToken() == JsonToken.START_OBJECT; ) {
			Counter counter = new Counter();
			while (jp.nextToken() == JsonToken.FIELD_NAME) {
				String name = jp.getCurrentName();
				jp.nextToken();
				if ("id".equals(name)) {
					counter.itemId = text(jp);
				} else if ("count".equals(name)) {
					// getIntValue expects count as a JSON number.
					counter.count = jp.getIntValue();
				} else {
					jp.skipChildren();
				}
			}
			counters.add(counter);
		}
		return counters;
	}

	/**
	 * {"continuation","items":[item]}; the category keeps the continuation (null at the
	 * end of the stream), and the state tags in ids set the items' flags.
	 */
	static Category parseStreamContents(JsonParser jp, StreamIds ids) throws IOException {
		Category category = new Category();
		// Steps onto the opening brace without checking it.
		jp.nextToken();
		while (jp.nextToken() == JsonToken.FIELD_NAME) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("continuation".equals(name)) {
				category.setContinuation(text(jp));
			} else if ("items".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					category.getEntries().add(parseItem(jp, ids));
				}
			} else {
				jp.skipChildren();
			}
		}
		return category;
	}

	private static Article parseItem(JsonParser jp, StreamIds ids) throws IOException {
		Article item = new Article();
		List enclosures = new ArrayList();
		List annotations = new ArrayList();
		while (jp.nextToken() == JsonToken.FIELD_NAME) {
			String name = jp.getCurrentName();
			JsonToken token = jp.nextToken();
			if ("id".equals(name)) {
				item.setId(text(jp));
			} else if ("title".equals(name)) {
				item.setTitle(text(jp));
			} else if ("crawlTimeMsec".equals(name)) {
				// crawlTimeMsec is read from its text, whether it is a JSON string or a number,
				// and kept as milliseconds.
				item.setCrawledAt(Long.parseLong(jp.getText()));
			} else if ("published".equals(name)) {
				// published is in seconds, so 1300000000 becomes 1300000000000 milliseconds.
				item.setPublishedAt(Long.parseLong(jp.getText()) * 1000L);
			} else if ("categories".equals(name) && token == JsonToken.START_ARRAY) {
				while (jp.nextToken() == JsonToken.VALUE_STRING) {
					String tag = jp.getText();
					item.getCategories().add(tag);
					// Each flag is ORed, so once a tag matches, the flag stays set through later
					// tags.
					item.setRead(item.getRead() || isState(tag, ids.readStreamId));
					item.setStarred(item.isStarred() || isState(tag, ids.starredStreamId));
					item.setKept(item.isKept() || isState(tag, ids.broadcastStreamId));
				}
			} else if ("alternate".equals(name) && token == JsonToken.START_ARRAY) {
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					Map fields = readStrings(jp);
					// The link is set only while it is still null, so the first alternate href is
					// kept.
					if (item.getLink() == null) {
						item.setLink((String) fields.get("href"));
					}
				}
			} else if ("enclosure".equals(name) && token == JsonToken.START_ARRAY) {
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					Map fields = readStrings(jp);
					Media media = new Media();
					media.href = (String) fields.get("href");
					media.type = (String) fields.get("type");
					enclosures.add(media);
					// The first enclosure whose type starts with image/, such as image/jpeg,
					// supplies the item's image URL when none is set yet.
					if (item.getImageUrl() == null && media.type != null && media.type.startsWith("image/")) {
						item.setImageUrl(media.href);
					}
				}
			} else if ("annotations".equals(name) && token == JsonToken.START_ARRAY) {
				while (jp.nextToken() == JsonToken.START_OBJECT) {
					Map fields = readStrings(jp);
					Annotation note = new Annotation();
					note.setContent((String) fields.get("content"));
					note.setAuthor((String) fields.get("author"));
					annotations.add(note);
				}
			} else if ("origin".equals(name) && token == JsonToken.START_OBJECT) {
				Map fields = readStrings(jp);
				item.setOriginId((String) fields.get("streamId"));
				item.setOriginTitle((String) fields.get("title"));
			} else if ("summary".equals(name) && token == JsonToken.START_OBJECT) {
				item.setSummary((String) readStrings(jp).get("content"));
			} else if ("content".equals(name) && token == JsonToken.START_OBJECT) {
				item.setContent((String) readStrings(jp).get("content"));
			} else {
				jp.skipChildren();
			}
		}
		// Both lists are always set, and they are empty when the item had no such arrays.
		item.setEnclosures(enclosures);
		item.setAnnotations(annotations);
		return item;
	}

	/**
	 * {"itemRefs":[{"id":"<decimal>"}]}; each id is turned into the long form that the contents
	 * answers use.
	 */
	static Set<String> parseItemRefs(JsonParser jp) throws IOException {
		Set<String> ids = new HashSet<String>();
		for (boolean more = enterArray(jp, "itemRefs"); more && jp.nextToken() == JsonToken.START_OBJECT; ) {
			String id = (String) readStrings(jp).get("id");
			if (id != null) {
				// The decimal id is written as 16 zero-padded lowercase hex digits, for example
				// "255" gives tag:google.com,2005:reader/item/00000000000000ff.
				ids.add(String.format("tag:google.com,2005:reader/item/%016x", Long.parseLong(id)));
			}
		}
		return ids;
	}

	/**
	 * Moves into the array under the named field of the top-level object; false when it is
	 * missing.
	 */
	private static boolean enterArray(JsonParser jp, String field) throws IOException {
		// Steps onto the top-level opening brace without checking it; when it returns true, the
		// parser sits on the array's START_ARRAY.
		jp.nextToken();
		while (jp.nextToken() == JsonToken.FIELD_NAME) {
			String name = jp.getCurrentName();
			// The value token is always read first, so other fields, including arrays under other
			// names, are skipped whole.
			if (jp.nextToken() == JsonToken.START_ARRAY && field.equals(name)) {
				return true;
			}
			jp.skipChildren();
		}
		return false;
	}

	/**
	 * Reads an object's scalar fields by name and skips the nested ones.
	 */
	private static Map readStrings(JsonParser jp) throws IOException {
		// Leaves the parser on END_OBJECT; when a name repeats, the last value wins.
		Map fields = new HashMap();
		while (jp.nextToken() == JsonToken.FIELD_NAME) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if (jp.getCurrentToken().isScalarValue()) {
				fields.put(name, text(jp));
			} else {
				jp.skipChildren();
			}
		}
		return fields;
	}

	private static String readId(JsonParser jp) throws IOException {
		// Null when the object has no id.
		return (String) readStrings(jp).get("id");
	}

	private static String text(JsonParser jp) throws IOException {
		return jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText();
	}

	/**
	 * Compares from "/state/" on, so "user/-/..." and "user/<uid>/..." match.
	 */
	private static boolean isState(String tag, String stateId) {
		// For stateId user/-/state/com.google/read the suffix is /state/com.google/read, so the
		// tag user/0123/state/com.google/read matches; a null stateId never matches.
		return stateId != null && tag.endsWith(stateId.substring(stateId.indexOf("/state/")));
	}
}
