/*
 * Adapts the base reader client to ReaderService for one server. Its base URL comes from
 * AppSettings.serverUrl, which is given a default address. Requests carry the token in a
 * GoogleLogin authorization header. Order names are turned into the one-letter codes the API
 * takes, and the starred, reading-list and read state ids are built from userId. The read state is
 * handled as a tag, and unread-only stream queries exclude it.
 */
package com.sybera;

import com.fenrira.ReaderService;
import com.fenrira.model.Category;
import com.google.reader.AuthListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpRequest;

public class ReaderClient extends com.google.reader.ReaderClient implements ReaderService {

	@Override
	public List getUnreadCounts() throws IOException {
		return super.getUnreadCountList();
	}
	
	public ReaderClient(String authToken, AuthListener listener){
		super(authToken, listener);
		// Assigned after super returns, so it replaces any base URL the superclass constructor
		// set.
		baseUrl = com.soltato.reader.AppSettings.serverUrl("https://theoldreader.com/reader/api/0/");
	}
	
	@Override
	protected void addAuthHeader(HttpRequest request) {
        // With token "abc" the header value is "GoogleLogin auth=abc".
        request.addHeader("Authorization", "GoogleLogin auth=" + getAuthToken());
	}

	@Override
	public String getStarredStreamId() {
        return getStateId(userId, "starred");
	}

	@Override
	public String getReadingListId() {
        // The reading list is the "root" state stream of the current user.
        return getStateId(userId, "root");
	}

	@Override
	public Category fetchPage(String streamId, long ot, boolean unreadOnly, String order, int count, String continuation) {
        // "oldest" maps to "o" and any other value maps to "n"; a null order throws
        // NullPointerException because equals is called on it.
        return super.fetchPage(streamId, ot, unreadOnly, order.equals("oldest") ? "o" : "n", count, continuation);
	}

	@Override
	public Set fetchIds(String streamId, long ot, boolean unreadOnly, String order, int count, String continuation) throws IOException {
        return super.fetchIds(streamId, ot, unreadOnly, order.equals("oldest") ? "o" : "n", count, continuation);
	}

	@Override
	public void markRead(List ids) {
        // Read state is a tag: marking read adds it and marking unread removes it.
        super.addTags(ids, getStateId(userId, "read"));
	}

	@Override
	public void markUnread(List ids) {
        super.removeTags(ids, getStateId(userId, "read"));
	}

	// Builds the stream contents query; "xt" excludes already read items.
	@Override
	protected StringBuilder buildContentsUrl(String streamId, long ot, boolean unreadOnly, String order, int count, String continuation) throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder();
		// With stream "feed/x", count 20, ot 0, order "n" and no continuation, this yields
		// "stream/contents?output=json&s=feed%2Fx&n=20&ot=0&r=n". The stream id is URL-encoded,
		// but the continuation is appended as given.
		url.append("stream/contents?output=json").append("&s=").append(URLEncoder.encode(streamId, "UTF-8")).append("&n=").append(count).append("&ot=").append(ot).append("&r=").append(order).append(continuation != null ? new StringBuilder().append("&c=").append(continuation).toString() : "");
		if (unreadOnly)
            url.append("&xt=").append("user/-/state/com.google/read");
		// Appends the current time in milliseconds, so calls made in different milliseconds
		// produce different URLs.
		url.append("&ck=" + System.currentTimeMillis());
		return url;
	}

}
