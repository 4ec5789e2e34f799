/*
 * Implements ReaderService over a JSON REST API: the service methods build a path and, for writes,
 * a JSON body, then send it through the private post, put, patch, delete and get helpers. Those
 * helpers join the path to baseUrl, add an OAuth header and go through executeWithRetry, which
 * accepts status 200 and refreshes the token once on 401. Read methods wrap the response stream in
 * a Jackson parser, hand it to FeedJsonParser and close the stream in a finally block. getUserInfo
 * fills userId and getLabels fills categoryIds; the stream-id helpers and getSubscriptionOrderings
 * depend on that state.
 */
package com.fenrira.api;

import com.zalvovel.model.FeedInfo;
import com.fenrira.ReaderService;
import com.fenrira.model.Category;
import com.fenrira.model.Feed;
import com.fenrira.model.Label;
import com.fenrira.model.Session;
import com.google.reader.HttpStatusException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * Client for the Fenrira API. Each call runs blocking HTTP, and errors surface unchecked through
 * sneakyThrow. userId must be set, or filled in by getUserInfo, before any stream-id helper is
 * used, or the ids contain the text "null".
 */
public class FenriraClient implements ReaderService {
    /**
     * Prefix for every request path; the constructor replaces this default with targetUrl.
     */
    private String baseUrl = "http://sandbox.fenrira.com";
	private final JsonFactory jsonFactory = new JsonFactory();
    /**
     * Optional; when null, a 401 response fails at once instead of fetching a new token.
     */
    private AccessTokenProvider tokenProvider;
    /**
     * Sent as "OAuth <token>" on every request and replaced here when a 401 triggers a refresh, so
     * later calls reuse the new token.
     */
    private String accessToken;
    /**
     * Set by setUserId or getUserInfo; it forms the user/... stream ids such as
     * user/<id>/category/global.all.
     */
    private String userId;
    /**
     * Maps each category label to its generated sort id. It stays null until getLabels
     * runs, and getSubscriptionOrderings checks that.
     */
    private Map categoryIds;

    /**
     * targetUrl is used as given, with each path appended directly, so a trailing slash on it
     * would give a double slash.
     */
    public FenriraClient(String targetUrl, String accessToken) {
		baseUrl =  targetUrl;
		this.accessToken = accessToken;
    }

    public void setTokenProvider(AccessTokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads the profile and stores its user id in userId, which every stream-id helper needs; the
     * ck parameter carries the current time so each request URL differs.
     */
    @Override
	public Session getUserInfo() throws IOException {
        InputStream is = null;
		try {
			is = getStream("/v3/profile?ck=" + System.currentTimeMillis());
            JsonParser parser = jsonFactory.createJsonParser(is);
            Session session = FeedJsonParser.parseUserInfo(parser);
            userId = session.getUserId();
            parser.close();
			return session;
		} finally {
            if (is != null) {
                is.close();
            }
        }
	}

    /**
     * Gives each category a sort id from its position as 8 hex digits, so the first gets 00000000
     * and the eleventh 0000000a, and records label to sort id in categoryIds. A saved-items label
     * with the fixed sort id 99999999 is appended after the server's categories.
     */
    @Override
	public List getLabels() throws IOException {
		List categories = new ArrayList();
        InputStream is = null;
        try {
		    is = getStream("/v3/categories?ck=" + System.currentTimeMillis());
		    JsonParser parser = jsonFactory.createJsonParser(is);
		    categories = FeedJsonParser.parseCategories(parser);

            // Create sort IDs
			categoryIds = new HashMap();
			long i = 0;
            for (Iterator<Label> iterator = categories.iterator(); iterator.hasNext();) {
				Label category = iterator.next();
				String sortId = String.format("%08x", i);
                category.setSortId(sortId);
				categoryIds.put(category.getLabel(), category.getSortId());
                i++;
            }

            // Add saved items category
            Label label = new Label();
            label.setLevel((byte) 1);
            // Built from getStarredStreamId, so userId must already be set here.
            label.setId(getStarredStreamId());
            label.setLabel("global.saved");
            label.setSortId("99999999");
            categories.add(label);
            parser.close();
        } finally {
            if (is != null) {
                is.close();
            }
        }
		return categories;
	}

    /**
     * PATCHes {"label": label} to the category, URL-encoding the id so slashes in ids such as
     * user/u/category/x become %2F; returns the given id, not one read from the response.
     */
    @Override
	public String renameLabel(String categoryId, String label) throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator jg = jsonFactory.createJsonGenerator(writer);
		jg.writeStartObject();
		jg.writeStringField("label", label);
		jg.writeEndObject();
		jg.flush();
		patch("/v3/categories/" + URLEncoder.encode(categoryId, "UTF-8"), writer.toString());
		return categoryId;
	}

    /**
     * This method declares no checked exception, so the encoding failure is rethrown unchecked.
     */
    @Override
	public void deleteLabel(String streamId) {
        try {
            delete("/v3/categories/" + URLEncoder.encode(streamId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads all preferences and keeps those keyed subscriptionOrdering/<streamId>, stripping the
     * prefix: subscriptionOrdering/user/u1/category/global.root becomes
     * user/u1/category/global.root. Any failure while reading is printed, and whatever was
     * collected so far is returned.
     */
    @Override
	public Map getSubscriptionOrderings() throws IOException {
		// Stays empty until getLabels has filled categoryIds.
		Map orderings = new HashMap();
		
		if (categoryIds != null) {
			InputStream is = null;
			try {
				is = getStream("/v3/preferences?ck=" + System.currentTimeMillis());
		        JsonParser parser = jsonFactory.createJsonParser(is);
		        Map prefs = FeedJsonParser.parseMap(parser);
		        parser.close();
		        for (Iterator iterator = prefs.entrySet().iterator(); iterator.hasNext();) {
		            Map.Entry entry = (Map.Entry) iterator.next();
		            String key = (String) entry.getKey();
		            if (key.startsWith("subscriptionOrdering/")) {
		            	orderings.put(key.substring("subscriptionOrdering/".length()), entry.getValue());
		            }
		        }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
	            if (is != null) {
	                is.close();
	            }
	        }
		}
		
		return orderings;
	}

    /**
     * A null streamId means the reading list, user/<userId>/category/global.root. Only that one
     * preference key is sent in the PATCH body.
     */
    @Override
	public void setSubscriptionOrdering(String streamId, String ordering) throws IOException {
        if (streamId == null) {
            streamId = getReadingListId();
        }
        StringWriter writer = new StringWriter();
        JsonGenerator jg = jsonFactory.createJsonGenerator(writer);
        jg.writeStartObject();
        jg.writeStringField("subscriptionOrdering/" + streamId, ordering);
        jg.writeEndObject();
        jg.flush();
        jg.close();
        patch("/v3/preferences", writer.toString());
    }

    @Override
	public String getStarredStreamId() {
        return "user/" + userId + "/tag/global.saved";
    }

    @Override
	public String getReadingListId() {
        return "user/" + userId + "/category/global.root";
    }

    /**
     * Feeds that come without a sort id get one from the hex of their id's hash code; a negative
     * hash prints in two's-complement form, so -1 gives ffffffff, and equal hashes give equal sort
     * ids.
     */
    @Override
	public List getFeeds() throws IOException {
		List feeds = new ArrayList();
        InputStream is = null;
        try {
		    is = getStream("/v3/subscriptions?ck=" + System.currentTimeMillis());
		    JsonParser parser = jsonFactory.createJsonParser(is);
		    feeds = FeedJsonParser.parseFeeds(parser);

            // Create sort IDs
            for (Iterator iterator = feeds.iterator(); iterator.hasNext();) {
				Feed feed = (Feed) iterator.next();
				if (feed.getSortId() == null) {
					feed.setSortId(String.format("%08x", feed.getId().hashCode()));
				}
            }
			parser.close();
        } finally {
            if (is != null) {
                is.close();
            }
        }
		return feeds;
	}

    /**
     * Renames by POSTing the subscription with its id and new title to the subscriptions
     * collection.
     */
    @Override
    public void renameFeed(String feedId, String title) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator jg = jsonFactory.createJsonGenerator(writer);
        jg.writeStartObject();
        jg.writeStringField("id", feedId);
        jg.writeStringField("title", title);
        jg.writeEndObject();
        jg.flush();
        jg.close();
        post("/v3/subscriptions", writer.toString());
    }

    /**
     * Both label edits go through setFeedCategory; removal passes add=false.
     */
    @Override
	public void removeFeedLabel(String streamId, String label) {
        setFeedCategory(streamId, label, false);
	}

    /**
     * Adding a category the feed already has moves it to the end of the list instead of
     * duplicating it.
     */
    @Override
	public void editSubscription(String streamId, String label) {
        setFeedCategory(streamId, label, true);
	}

    /**
     * Reads the feed's categories from the subscription list, adds or removes the given one and
     * posts the feed back with the new set.
     */
    private void setFeedCategory(String feedId, String categoryId, boolean add) {
        try {
            List categories = new ArrayList();
            // Fetches the whole subscription list on each call; if no feed has this id, the new
            // set starts empty and only an added category is sent.
            for (Iterator iterator = getFeeds().iterator(); iterator.hasNext();) {
                Feed feed = (Feed) iterator.next();
                if (feed.getId().equals(feedId)) {
                    categories = feed.getCategories();
                }
            }
            // remove(Object) drops only the first matching entry.
            categories.remove(categoryId);
            if (add) {
                categories.add(categoryId);
            }
            StringWriter writer = new StringWriter();
            JsonGenerator jg = jsonFactory.createJsonGenerator(writer);
            jg.writeStartObject();
            jg.writeStringField("id", feedId);
            // Each category goes out as an object, e.g. {"id":"f1","categories":[{"id":"c1"}]}.
            jg.writeArrayFieldStart("categories");
            for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
                jg.writeStartObject();
                jg.writeStringField("id", (String) iterator.next());
                jg.writeEndObject();
            }
            jg.writeEndArray();
            jg.writeEndObject();
            jg.close();
            post("/v3/subscriptions", writer.toString());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds /v3/streams/<encoded id>/contents with count, newerThan, ranked, unreadOnly and a ck
     * timestamp; a null streamId means the user's global.all. continuation is appended as given,
     * so it must already be URL-safe. The result is never null: after a failure other than a
     * status error an empty Category is returned.
     */
    @Override
	public Category fetchPage(String streamId, long newerThan, boolean unreadOnly, String ranked, int count, String continuation) throws HttpStatusException, IOException {
        if (streamId == null) {
            streamId = getGlobalAllCategoryId();
        }
        StringBuilder url = new StringBuilder();
        url.append("/v3/streams/");
        url.append(URLEncoder.encode(streamId, "UTF-8"));
        url.append("/contents");
        url.append("?count=").append(count);
        url.append("&newerThan=").append(newerThan);
        url.append("&ranked=").append(ranked);
        url.append(continuation != null ? "&continuation=" + continuation : "");
        url.append("&unreadOnly=").append(unreadOnly);
        url.append("&ck=").append(System.currentTimeMillis());
        InputStream is = null;
        Category category = null;
        try {
            is = getStream(url.toString());
            JsonParser parser = jsonFactory.createJsonParser(is);
            category = FeedJsonParser.parseStreamContents(parser);
            parser.close();
        } catch (Exception e) {
            // HTTP status errors are passed on, anything else is only logged
            if (e instanceof HttpStatusException) {
                // getStream rethrows the HttpStatusException object itself through sneakyThrow, so
                // this instanceof test sees its real type.
                throw (HttpStatusException) e;
            }
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return category != null ? category : new Category();
    }

    /**
     * Same query as fetchPage against /ids, but here every failure reaches the caller.
     */
    @Override
	public Set fetchIds(String streamId, long newerThan, boolean unreadOnly, String ranked, int count, String continuation) throws IOException {
        if (streamId == null) {
            streamId = getGlobalAllCategoryId();
        }
        StringBuilder url = new StringBuilder();
        url.append("/v3/streams/");
        url.append(URLEncoder.encode(streamId, "UTF-8"));
        url.append("/ids");
        url.append("?count=");
        url.append(count);
        url.append("&newerThan=");
        url.append(String.valueOf(newerThan));
        url.append("&ranked=");
        url.append(ranked);
        url.append(continuation != null ? "&continuation=" + continuation : "");
        url.append("&unreadOnly=").append(unreadOnly);
        url.append("&ck=").append(System.currentTimeMillis());
        InputStream is = null;
        try {
            is = getStream(url.toString());
            JsonParser parser = jsonFactory.createJsonParser(is);
            Set ids = FeedJsonParser.parseIdSet(parser);
            parser.close();
            return ids;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Fetches full entries in one POST of {"ids":[...]}; each id is written between quotes as it
     * is, with no escaping.
     */
    @Override
	public List fetchItemDetails(List articleIds) throws IOException {
        StringBuilder json = new StringBuilder();
        json.append("{\"ids\":[");
        for (Iterator iterator = articleIds.iterator(); iterator.hasNext();) {
            String articleId = (String) iterator.next();
            json.append("\"").append(articleId).append("\",");
        }
        // Drops the comma after the last id.
        json.setLength(json.length() - 1);
        json.append("]}");
        InputStream is = null;
        try {
            is = postForStream("/v3/entries/.mget", json.toString());
            JsonParser parser = jsonFactory.createJsonParser(is);
            List articles = FeedJsonParser.parseItems(parser);
            parser.close();
            return articles;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * feed/ ids mark a feed and user/ ids a category; any other prefix sends nothing. asOf is
     * newestItemTimestamp + 1, so 1000 is sent as 1001.
     */
    @Override
	public void markAllRead(String streamId, long newestItemTimestamp) {
        if (streamId == null) {
            streamId = getGlobalAllCategoryId();
        }
        String type = null;
        String key = null;
        if (streamId.startsWith("feed/")) {
            type = "feeds";
            key = "feedIds";
        } else if (streamId.startsWith("user/")) {
            type = "categories";
            key = "categoryIds";
        }
        if (type != null) {
			StringBuilder json = new StringBuilder();
			json.append("{\"action\":\"markAsRead\",\"type\":\"").append(type).append("\",\"").append(key).append("\":[");
			json.append("\"").append(streamId).append("\"]");
			json.append(",\"asOf\":").append(newestItemTimestamp + 1L).append("}");
			post("/v3/markers", json.toString());
		}
    }

    /**
     * Marks the given entries read in one markers POST, with the body built by hand as in
     * fetchItemDetails.
     */
    @Override
	public void markRead(List articleIds) {
        StringBuilder json = new StringBuilder();
        json.append("{\"action\":\"markAsRead\",\"type\":\"entries\",\"entryIds\":[");
        for (Iterator iterator = articleIds.iterator(); iterator.hasNext();) {
            String articleId = (String) iterator.next();
            json.append("\"").append(articleId).append("\",");
        }
        json.setLength(json.length() - 1);
        json.append("]}");
        post("/v3/markers", json.toString());
    }

    /**
     * Same body shape as markRead, with the keepUnread action.
     */
    @Override
	public void markUnread(List articleIds) {
        StringBuilder json = new StringBuilder();
        json.append("{\"action\":\"keepUnread\",\"type\":\"entries\",\"entryIds\":[");
        for (Iterator iterator = articleIds.iterator(); iterator.hasNext();) {
            String articleId = (String) iterator.next();
            json.append("\"").append(articleId).append("\",");
        }
        json.setLength(json.length() - 1);
        json.append("]}");
        post("/v3/markers", json.toString());
    }

    /**
     * PUTs {"entryIds":[...]} to the tag whose id is URL-encoded into the path.
     */
    @Override
	public void addTags(List articleIds, String category) throws UnsupportedEncodingException {
        StringBuilder json = new StringBuilder();
        json.append("{\"entryIds\":[");
        for (Iterator iterator = articleIds.iterator(); iterator.hasNext();) {
            String value = (String) iterator.next();
            json.append("\"").append(value).append("\",");
        }
        json.setLength(json.length() - 1);
        json.append("]}");
        put("/v3/tags/" + URLEncoder.encode(category, "UTF-8"), json.toString());
    }

    /**
     * Puts the entry ids into the path rather than a body: /v3/tags/<tag>/<id1>,<id2>, each part
     * URL-encoded and the commas left literal; the final comma is cut off before sending.
     */
    @Override
	public void removeTags(List articleIds, String category) throws UnsupportedEncodingException {
        StringBuilder json = new StringBuilder();
        json.append("/v3/tags/").append(URLEncoder.encode(category, "UTF-8")).append("/");
        for (Iterator iterator = articleIds.iterator(); iterator.hasNext();) {
            String value = (String) iterator.next();
            json.append(URLEncoder.encode(value, "UTF-8")).append(",");
        }
        json.setLength(json.length() - 1);
        delete(json.toString());
    }

    /**
     * Looks the feed up as feed/<url> first and rejects it if no info comes back or its
     * description is "dead"; the title from that lookup goes into the PATCH that adds the
     * subscription. Any failure, checked or not, is rethrown unchecked.
     */
    @Override
	public void subscribe(String feedUrl) {
		try {
            InputStream is = null;
			try {
			    is = getStream("/v3/feeds/" + URLEncoder.encode("feed/" + feedUrl, "UTF-8"));
	            JsonParser parser = jsonFactory.createJsonParser(is);
	            FeedInfo feedInfo = FeedJsonParser.parseFeedInfo(parser);
	            if (feedInfo == null || "dead".equals(feedInfo.getDescription())) {
	                throw new Exception("Invalid feed.");
	            }
	            StringWriter writer = new StringWriter();
	            JsonGenerator jg = jsonFactory.createJsonGenerator(writer);
	            jg.writeStartObject();
	            jg.writeStringField("id", "feed/" + feedUrl);
	            jg.writeStringField("title", feedInfo.getTitle());
	            jg.writeEndObject();
	            jg.flush();
	            patch("/v3/subscriptions", writer.toString());
			} finally {
	            if (is != null) {
	                is.close();
	            }
	        }
		} catch (Throwable t) {
            throw sneakyThrow(t);
		}
	}

    @Override
	public void unsubscribe(String subscriptionId) throws UnsupportedEncodingException {
            delete("/v3/subscriptions/" + URLEncoder.encode(subscriptionId, "UTF-8"));
    }

    @Override
	public List getUnreadCounts() throws IOException {
		List counters = new ArrayList();
        InputStream is = null;
        try {
		    is = getStream("/v3/markers/counts");
		    JsonParser parser = jsonFactory.createJsonParser(is);
		    counters = FeedJsonParser.parseUnreadCounts(parser);
			parser.close();
        } finally {
            if (is != null) {
                is.close();
            }
        }
		return counters;
	}

    /**
     * Stream used by fetchPage, fetchIds and markAllRead when they are given a null streamId.
     */
    private String getGlobalAllCategoryId() {
        return "user/" + userId + "/category/global.all";
    }

    /**
     * Protected so a subclass can change the header; executeWithRetry calls it again after a token
     * refresh, once the old header is removed.
     */
    protected void addAuthorization(HttpRequest request) {
        request.addHeader("Authorization", "OAuth " + accessToken);
    }

    //
	// HTTP request helpers
	//

    private HttpResponse post(String path, String json) {
        try {
    		HttpPost method = new HttpPost(buildUrl(path));
			method.setEntity(new StringEntity(json, "UTF-8"));
            return execute(method);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Like getStream but for POST: the body is gunzipped when the server reports gzip, and the
     * caller must close the stream.
     */
    private InputStream postForStream(String path, String json) {
        try {
    		HttpResponse response = post(path, json);
    		
    		InputStream content = response.getEntity().getContent();
    		Header contentEncoding = response.getFirstHeader("Content-Encoding");
    	    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
    	    	content = new GZIPInputStream(content);
    	    }
    	    return content;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private HttpResponse put(String path, String json) {
        try {
    		HttpPut method = new HttpPut(buildUrl(path));
			method.setEntity(new StringEntity(json, "UTF-8"));
            return execute(method);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private HttpResponse patch(String path, String json) {
        try {
    		PatchRequest method = new PatchRequest(buildUrl(path));
			method.setEntity(new StringEntity(json, "UTF-8"));
            return execute(method);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * delete and get call execute directly, which already rethrows failures unchecked.
     */
    private HttpResponse delete(String path) {
    	return execute(new HttpDelete(buildUrl(path)));
    }

    private HttpResponse get(String path) {
    	return execute(new HttpGet(buildUrl(path)));
    }

    /**
     * Returns the entity stream, wrapped in GZIPInputStream when Content-Encoding is gzip in any
     * letter case; the callers here close it in their finally blocks.
     */
    private InputStream getStream(String path) {
        try {
            HttpResponse response = get(path);

            InputStream content = response.getEntity().getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                content = new GZIPInputStream(content);
            }
            return content;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
}

    /**
     * Adds the auth header before the first attempt; executeWithRetry only swaps it after a
     * refresh.
     */
    private HttpResponse execute(HttpUriRequest req) {
        addAuthorization(req);
        return executeWithRetry(req, true);
    }

    /**
     * Uses a new DefaultHttpClient for each attempt. Only status 200 returns the response; a 401
     * with a token provider and retry still true fetches a new token and tries once more with
     * retry false, so a second 401 fails. Any other code ends in HttpStatusException carrying the
     * reason phrase and request URI.
     */
    private HttpResponse executeWithRetry(HttpUriRequest req, boolean retry) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(req);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
            switch (statusCode) {
                case 200:
                    return response;
                case 401:
                    // Refresh the access token once and retry
                    if (tokenProvider != null && retry) {
                        // Reads out the body so the connection behind the failed response is
                        // released before the next request.
                        response.getEntity().consumeContent();
                        accessToken = tokenProvider.getAccessToken();
                        req.removeHeaders("Authorization");
                        addAuthorization(req);
                        return executeWithRetry(req, false);
                    }
                // Also reached by fall-through from 401 when no refresh is allowed.
                default:
                    response.getEntity().consumeContent();
                    throw new HttpStatusException(statusLine.getStatusCode(),
                            statusLine.getReasonPhrase() + "(" + req.getURI() + ")");
            }
        } catch (Throwable t) {
            // The HttpStatusException thrown above passes through here unchanged.
            throw sneakyThrow(t);
		}
	}

    private String buildUrl(String path) {
		String url = baseUrl;
		url += path;
		return url;
	}

    /**
     * Lets checked exceptions leave methods that do not declare them. Callers write throw
     * sneakyThrow(e) so the compiler sees a throw; the return null is never reached.
     */
    private static RuntimeException sneakyThrow(Throwable t)
    {
        if (t == null)
            throw new NullPointerException("t");
        FenriraClient.<RuntimeException>sneakyThrow2(t);
        return null;
    }
    /**
     * The cast to T is erased at runtime, so t is thrown with its real type and no wrapper.
     */
    private static <T extends Throwable> void sneakyThrow2(Throwable t) throws T
    {
        throw (T)t;
    }
}
