/*
 * Declares the operations a feed reader backend offers: the session, labels, feeds, unread counts,
 * subscription changes, paged item streams, item details and read or tag state. Item ids from
 * fetchIds or from a page's entries feed fetchItemDetails, markRead, markUnread and the tag
 * methods. Stream and label ids are plain strings, and two of them come from getStarredStreamId
 * and getReadingListId without any network call being declared.
 */
package com.fenrira;

import com.fenrira.model.Category;
import com.fenrira.model.Session;
import com.google.reader.HttpStatusException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ReaderService {
	public Session getUserInfo() throws IOException;
	
	public List getLabels() throws IOException;
	
	public List getUnreadCounts() throws IOException;
	
	public Map getSubscriptionOrderings() throws IOException;
	
	public String getStarredStreamId();
	
	public String getReadingListId();
	
	public void deleteLabel(String streamId);
	
	public void subscribe(String feedUrl);
	
	public void unsubscribe(String streamId) throws UnsupportedEncodingException;
	
	public void setSubscriptionOrdering(String streamId, String ordering) throws IOException;
	
	public void editSubscription(String streamId, String label);
	
	/**
	 * The returned Category carries this page's entries and a continuation string, which is passed
	 * back as the continuation argument to get the next page.
	 */
	public Category fetchPage(String streamId, long ot, boolean unreadOnly, String order, int count, String continuation) throws HttpStatusException, IOException;
	
	public List fetchItemDetails(List ids) throws IOException;
	
	public Set fetchIds(String streamId, long ot, boolean unreadOnly, String order, int count, String continuation) throws IOException;
	
	public void markRead(List ids);
	
	public void markUnread(List ids);
	
	public void addTags(List ids, String tag) throws UnsupportedEncodingException;
	
	public void removeTags(List ids, String tag) throws UnsupportedEncodingException;
	
	public void renameFeed(String streamId, String title) throws IOException;
	
	public void removeFeedLabel(String streamId, String label);
	
	public String renameLabel(String labelId, String newLabel)  throws IOException;
	
	/**
	 * The timestamp bounds which items in the stream are marked; its unit is set by the
	 * implementation.
	 */
	public void markAllRead(String streamId, long timestamp);
	
	public List getFeeds() throws IOException;
	
}
