/*
 * Client for a Reader-style JSON HTTP API. Read calls GET a relative path through fetchStream,
 * which prefixes baseUrl, adds the OAuth header and unwraps gzip, then hands the stream to
 * ReaderParser. Write calls first run ensureActionToken, which fetches or reuses a token, and then
 * POST form pairs that carry that token as "T" through postRequest. Any reply other than 200
 * becomes an HttpStatusException, thrown unchecked through sneakyThrow; a 400 or 401 also notifies
 * the AuthListener first. userId starts as "-" until getUserInfo or setUserId replaces it, and
 * later state and label ids are built from its current value.
 */
package com.google.reader;

import android.net.Uri;
import android.util.Log;

import com.fenrira.model.Category;
import com.fenrira.model.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

/**
 * Google-Reader-style client. Its public members carry com.fenrira.ReaderService's names (and
 * meanings), so subclasses implement that interface.
 */
public class ReaderClient {

	/**
	 * Sent as "OAuth <token>" by addAuthHeader; replacing it through setAuthToken also drops the
	 * cached action token.
	 */
	private String authToken = null;
	/**
	 * The placeholder "-" stays until getUserInfo or setUserId replaces it; fetchPage,
	 * fetchItemDetails and renameLabel build ids from the current value.
	 */
	protected String userId = "-";
	/**
	 * Cached value for the "T" form field of every write call; null means ensureActionToken must
	 * fetch a new one.
	 */
	private String actionToken = null;
	private JsonFactory jsonFactory = new JsonFactory();
	/**
	 * Milliseconds when the action token was last expired; the initial 0 makes the first
	 * ensureActionToken call expire it and stamp the current time.
	 */
	private long tokenTimestamp = 0;
	/**
	 * Prefix that absoluteUrl joins to every relative path; it is protected, so a subclass can
	 * point requests at another server.
	 */
	protected String baseUrl = "https://www.google.com/reader/api/0/";
	/**
	 * May be null; then 400 and 401 replies only raise HttpStatusException.
	 */
	private AuthListener authListener;

	public ReaderClient(String authToken, AuthListener authListener) {
		this.authToken = authToken;
		this.authListener = authListener;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
		// Clearing the action token makes the next write call fetch one under the new auth token;
		// tokenTimestamp is left unchanged.
		actionToken = null;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setUserId(String userId) {
		// A null id is ignored, so the previous id, or "-", stays in use.
		if (userId != null) {
			this.userId = userId;
		}
	}

	public Session getUserInfo() throws IOException {
		InputStream in = null;
		try {
			in = fetchStream("user-info");
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			Session realInfo = ReaderParser.parseUserInfo(jsonParser);
			// State and label ids built later use this id, so calling getUserInfo first makes them
			// name the real user instead of "-".
			userId = realInfo.getUserId();
			jsonParser.close();
			return realInfo;
		} finally {
			// The stream is closed even when parsing throws; the parser is closed only on success.
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Request and parse errors reach the caller; a non-200 reply surfaces as an unchecked
	 * HttpStatusException.
	 */
	public List getFeeds() throws IOException {
		List feeds = new ArrayList();
		InputStream in = null;
		try {
			in = fetchStream("subscription/list?output=json");
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			feeds = ReaderParser.parseSubscriptions(jsonParser);
			jsonParser.close();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return feeds;
	}
	
	public List getLabels() throws IOException {
		List resultTags = new ArrayList();
		InputStream in = null;
		try {
			in = fetchStream("tag/list?output=json");
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			resultTags = ReaderParser.parseTags(jsonParser);
			jsonParser.close();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return resultTags;
	}
	
	public Map getSubscriptionOrderings() throws IOException {
		Map preferences = new HashMap();
		InputStream in = null;
		try {
			in = fetchStream("preference/stream/list?output=json");
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			preferences = ReaderParser.parseStreamPrefs(jsonParser);
			jsonParser.close();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return preferences;
	}
	
	
	public void setSubscriptionOrdering(String streamId, String ordering) {
		// Runs before the pairs are built, so the "T" value below is current; a failed token fetch
		// throws before anything is posted.
		ensureActionToken();
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		
		if (streamId == null) {
			// A null stream means the root, which is built with "-" and not with userId:
			// "user/-/state/com.google/root".
			streamId = getStateId("-", "root"); 
		}
		
		metadataVals.add(new BasicNameValuePair("s", streamId));
		metadataVals.add(new BasicNameValuePair("k", "subscription-ordering"));
		metadataVals.add(new BasicNameValuePair("v", ordering));
		metadataVals.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("preference/stream/set", metadataVals);
	}
	
	public ArrayList getUnreadCountList() throws IOException {
		ArrayList unreadCounts = new ArrayList();
		InputStream in = null;
		try {
			in = fetchStream("unread-count?all=true&output=json");
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			unreadCounts = ReaderParser.parseUnreadCounts(jsonParser);
			jsonParser.close();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return unreadCounts;
	}
	
	public void markAllRead(String tagUid, long ts)  {
		ensureActionToken();
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		metadataVals.add(new BasicNameValuePair("s", tagUid));
		// ts is sent as its decimal string.
		metadataVals.add(new BasicNameValuePair("ts",  String.valueOf(ts)));
		metadataVals.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("mark-all-as-read",metadataVals);
	}
	


	public Category fetchPage(String streamId, long continuationTimestamp,
			boolean unreadOnly, String sortRank, int numPosts,
			String continuation) {

		
		Category slice = null;
		InputStream in = null;
		
		// A null stream falls back to the reading list, with "-" in place of the user id.
		if (streamId == null)
			streamId = "user/-/state/com.google/reading-list";

		StringBuilder uri;
		try {
			uri = buildContentsUrl(streamId,
					continuationTimestamp, unreadOnly, sortRank,
					numPosts, continuation);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch only rethrows.
			throw sneakyThrow(e);
		}
		
		try {
			in = fetchStream(uri.toString());
			StreamIds metadataIds = new StreamIds();
			// These ids go to ReaderParser along with the stream; with the default userId "-" the
			// read id is "user/-/state/com.google/read".
			String prefix = "user/" + userId + "/state/com.google/";
			metadataIds.readStreamId = prefix + "read";
			metadataIds.starredStreamId = prefix + "starred";
			metadataIds.broadcastStreamId = prefix + "broadcast";
			metadataIds.likeStreamId = prefix + "like";
			metadataIds.keptUnreadStreamId = prefix + "kept-unread";
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			slice = ReaderParser.parseStreamContents(jsonParser, metadataIds);
			jsonParser.close();
			
		} catch (Exception ex) {
			// HTTP status errors are passed on, everything else is only logged
			if (ex instanceof HttpStatusException) {
				throw sneakyThrow(ex);
			}
			// Other failures, parse errors included, fall through, and the empty Category below is
			// returned.
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// A failing close is rethrown unchecked and replaces any exception already
					// propagating from the try block.
					throw sneakyThrow(e);
				}
			}
		}
		
		// Callers never receive null: a missing result becomes an empty Category.
		if (slice == null) {
			slice = new Category();
		}
		
		return slice;
	}

	/**
	 * Protected, so a subclass can change how the contents URL is built; fetchPage sends its
	 * result unchanged.
	 */
	protected StringBuilder buildContentsUrl(String streamId,
			long continuationTimestamp, boolean unreadOnly,
			String sortRank, int numPosts, String continuation)
			throws UnsupportedEncodingException {
		StringBuilder uri = new StringBuilder();
		uri.append("stream/contents/");
		// Only streamId is encoded. "user/-/state/com.google/reading-list" becomes
		// "user%2F-%2Fstate%2Fcom.google%2Freading-list". sortRank and continuation are appended
		// as given.
		uri.append(URLEncoder.encode(streamId, "UTF-8"));
		// numPosts 20, timestamp 0, sortRank "n", no continuation gives "?n=20&ot=0&r=n".
		uri.append("?n=").append(numPosts).append("&ot=")
				.append(continuationTimestamp).append("&r=").append(sortRank)
				.append((continuation != null ? "&c=" + continuation : ""));
		// Unlike in fetchIds, the excluded read-state id is appended here without encoding.
		if (unreadOnly) {
			uri.append("&xt=").append("user/-/state/com.google/read");
		}
		return uri;
	}

	/**
	 * A null streamId means the reading list. Unlike fetchPage, all errors, HTTP status included,
	 * reach the caller.
	 */
	public Set<String> fetchIds(String streamId, long continuationTimestamp,
			boolean unreadOnly, String sortRank, int numPosts,
			String continuation) throws IOException {
		Set<String> itemIds = new HashSet<String>();
		InputStream in = null;
		if (streamId == null)
			streamId = "user/-/state/com.google/reading-list";
		try {
			StringBuilder uri = new StringBuilder();
			uri.append("stream/items/ids?output=json");
			// A null stream, sortRank "o", 50 posts, timestamp 0 and unreadOnly give
			// "stream/items/ids?output=json&s=user%2F-%2Fstate%2Fcom.google%2Freading-list&ot=0&r=o&n=50&xt=user%2F-%2Fstate%2Fcom.google%2Fread&ck="
			// followed by the current milliseconds.
			uri.append("&s=").append(URLEncoder.encode(streamId, "UTF-8"))
					.append("&ot=").append(continuationTimestamp).append("&r=")
					.append(sortRank).append("&n=").append(String.valueOf(numPosts))
					.append(continuation != null ? "&c=" + continuation : "");
			if (unreadOnly)
				uri.append("&xt=").append(
						URLEncoder.encode("user/-/state/com.google/read", "UTF-8"));
			// A fresh millisecond value makes each request URL differ.
			uri.append("&ck=" + String.valueOf(System.currentTimeMillis()));
			in = fetchStream(uri.toString());
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			itemIds = ReaderParser.parseItemRefs(jsonParser);
			jsonParser.close();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return itemIds;
	}
	
	
	
	public List fetchItemDetails(List ids) {
		Category slice = null;
		// Null or empty input returns a new empty list without fetching a token or sending any
		// request.
		if ((ids == null) || (ids.size() == 0)) {
			return new ArrayList();
		}
		
		ensureActionToken();
		InputStream in = null;
		
		try {
			StringBuilder url = new StringBuilder();
			url.append("stream/items/contents?output=json");
			url.append("&likes=false").append("&comments=false");
			url.append("&ck=" + String.valueOf(System.currentTimeMillis()));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// The cast assumes String ids; any other element type throws ClassCastException, which
			// the catch below logs, and an empty list is returned.
			for (String id : (List<String>)ids) {
				nameValuePairs.add(new BasicNameValuePair("i", id));
			}
			// Each id becomes its own "i" pair in the POST body, so ids "a" and "b" send i=a, i=b,
			// then T last.
			nameValuePairs.add(new BasicNameValuePair("T", actionToken ));
			
			in = postStream(url.toString(), nameValuePairs);
			// The same state ids as in fetchPage, built from the current userId.
			StreamIds metadataIds = new StreamIds();
			String prefix = "user/" + userId + "/state/com.google/";
			metadataIds.readStreamId = prefix + "read";
			metadataIds.starredStreamId = prefix + "starred";
			metadataIds.broadcastStreamId = prefix + "broadcast";
			metadataIds.likeStreamId = prefix + "like";
			metadataIds.keptUnreadStreamId = prefix + "kept-unread";
			JsonParser jsonParser = jsonFactory.createJsonParser(in);
			slice = ReaderParser.parseStreamContents(jsonParser, metadataIds);
			jsonParser.close();
			
		} catch (Exception ex) {
			// HTTP status errors are passed on, everything else is only logged
			if (ex instanceof HttpStatusException) {
				throw sneakyThrow(ex);
			}
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw sneakyThrow(e);
				}
			}
		}
		
		// The entries of the parsed Category are returned; when a failure other than an HTTP
		// status occurred, an empty list is returned.
		if (slice != null) {
			return slice.getEntries();
		} else {
			return new ArrayList();
		}

	}
	
	
	/**
	 * ids must be a non-null list of Strings; the "a" pair adds the label to every listed item in
	 * one edit-tag post.
	 */
	public void addTags(List ids, String label) {
		ensureActionToken();
		// This loop only logs each id at debug level; the request is built from the list again
		// below.
		for (Iterator it = ids.iterator(); it.hasNext(); ) {
			String id = (String)it.next();
			Log.d("DEBUG", "Add "+ label + " -> " + id);
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String id : (List<String>)ids) {
			nameValuePairs.add(new BasicNameValuePair("i", id));
		}
		nameValuePairs.add(new BasicNameValuePair("a", label));
		nameValuePairs.add(new BasicNameValuePair("ac", "edit"));
		nameValuePairs.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("edit-tag", nameValuePairs);
	}
	
	public void removeTags(List ids, String label) {
		ensureActionToken();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		for (String id : (List<String>)ids) {
			nameValuePairs.add(new BasicNameValuePair("i", id));
		}
		// The "r" pair removes the label, where addTags sends "a" to add it.
		nameValuePairs.add(new BasicNameValuePair("r", label));
		nameValuePairs.add(new BasicNameValuePair("ac", "edit"));
		nameValuePairs.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("edit-tag", nameValuePairs);
	}
	

	public String renameLabel(String tagId, String newLabel) {
		ensureActionToken();
		// The destination uses the current userId: with "-" and "news" it is "user/-/label/news",
		// which is also what the method returns.
		String dest = getLabelId(userId, newLabel);
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		metadataVals.add(new BasicNameValuePair("s", tagId));
		metadataVals.add(new BasicNameValuePair("dest", dest));
		metadataVals.add(new BasicNameValuePair("T", actionToken));

		postRequest("rename-tag", metadataVals);

		return dest;
	}
	
	public void deleteLabel(String tagId) {
		ensureActionToken();
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		metadataVals.add(new BasicNameValuePair("s", tagId));
		// Sends the text after the last "/label/": "user/-/label/news" sends "news"; without that
		// marker lastIndexOf gives -1, so everything from position 6 on is sent.
		metadataVals.add(new BasicNameValuePair("t", tagId.substring(tagId.lastIndexOf("/label/") + 7)));
		metadataVals.add(new BasicNameValuePair("T", actionToken));

		postRequest("disable-tag", metadataVals);
	}
	public void subscribe(String subscriptionId) {
		ensureActionToken();
		
		// Ids without the prefix get it, so "abc" becomes "feed/abc"; an id that already starts
		// with "feed/" is kept as it is.
		if (!subscriptionId.startsWith("feed/")) {
			subscriptionId = "feed/" + subscriptionId;
		}
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		metadataVals.add(new BasicNameValuePair("s", subscriptionId));
		metadataVals.add(new BasicNameValuePair("ac", "subscribe"));
		metadataVals.add(new BasicNameValuePair("T", actionToken));

		postRequest("subscription/edit", metadataVals);
	}
	
	
	public void unsubscribe(String subscriptionId) {
		ensureActionToken();
		
		if (!subscriptionId.startsWith("feed/")) {
			subscriptionId = "feed/" + subscriptionId;
		}
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		metadataVals.add(new BasicNameValuePair("s", subscriptionId));
		metadataVals.add(new BasicNameValuePair("ac", "unsubscribe"));
		metadataVals.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("subscription/edit", metadataVals);
	}
	
	
	public void renameFeed(String subscriptionId, String title) {
		ensureActionToken();
		
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		// Unlike subscribe and unsubscribe, the id is sent as given, with no "feed/" prefix added;
		// the same holds in editSubscription and removeFeedLabel.
		metadataVals.add(new BasicNameValuePair("s", subscriptionId));
		metadataVals.add(new BasicNameValuePair("t", title));
		metadataVals.add(new BasicNameValuePair("ac", "edit"));
		metadataVals.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("subscription/edit", metadataVals);
	}	
	
	public void editSubscription(String subscriptionId, String addTag) {
		ensureActionToken();
		
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		// "a" adds the tag to the subscription; removeFeedLabel sends "r" instead.
		metadataVals.add(new BasicNameValuePair("a", addTag));
		metadataVals.add(new BasicNameValuePair("s", subscriptionId));
		metadataVals.add(new BasicNameValuePair("ac", "edit"));
		metadataVals.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("subscription/edit", metadataVals);
	}
	
	public void removeFeedLabel(String subscriptionId, String removeTag) {
		ensureActionToken();
		
		List<NameValuePair> metadataVals = new ArrayList<NameValuePair>();
		metadataVals.add(new BasicNameValuePair("r", removeTag));
		metadataVals.add(new BasicNameValuePair("s", subscriptionId));
		metadataVals.add(new BasicNameValuePair("ac", "edit"));
		metadataVals.add(new BasicNameValuePair("T", actionToken));
		
		postRequest("subscription/edit", metadataVals);
	}
	

	// The action token is fetched again after 30 minutes.
	private void ensureActionToken() {

		long t = System.currentTimeMillis();
		// 30 minutes is 1,800,000 ms: the first call, with a stamp of 0, expires at once and
		// stamps the current time; a call 29 minutes later reuses the token, and one at 30 minutes
		// or more clears it.
		if (t - tokenTimestamp >= 30 * 60 * 1000) {
			actionToken = null;
			tokenTimestamp = System.currentTimeMillis();
		}

		if (actionToken == null) {
			// The token is the whole reply body as readStream returns it.
			actionToken = readStream(fetchStream("token"));
		}
	}

	private HttpResponse postRequest(String uri, List<NameValuePair> data) {

		try {
			// A new DefaultHttpClient is built for every call; the form is UTF-8 encoded, and the
			// auth header is added before execute.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost post = new HttpPost(absoluteUrl(uri));
			post.addHeader("User-Agent", "gzip");
			post.addHeader("Accept-Encoding", "gzip");

			post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
			addAuthHeader(post);

			HttpResponse response = httpclient.execute(post);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode != 200) {
				// Both 400 and 401 notify the listener; other non-200 statuses only throw.
				if ((statusCode == 400 || statusCode == 401) && authListener != null) {
					authListener.onAuthError();
				}
				// The body is consumed before throwing, so the response's content resources are
				// released.
				response.getEntity().consumeContent();
				throw new HttpStatusException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase() + "(" + uri + ")");
			}

			return response;
		} catch (Throwable e) {
			// This also catches the HttpStatusException thrown above and rethrows it unchanged,
			// now undeclared.
			throw sneakyThrow(e);
		}
	}

	private HttpResponse getRequest(String uri) {

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet get = new HttpGet(absoluteUrl(uri));
			get.addHeader("User-Agent", "gzip");
			get.addHeader("Accept-Encoding", "gzip");
			addAuthHeader(get);

			HttpResponse response = httpclient.execute(get);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Status handling matches postRequest, but the message carries the absolute URI of the
			// request.
			if (statusCode != 200) {
				if ((statusCode == 400 || statusCode == 401) && authListener != null) {
					authListener.onAuthError();
				}
				response.getEntity().consumeContent();
				throw new HttpStatusException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase() + "(" + get.getURI() + ")");
			}

			return response;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	protected void addAuthHeader(HttpRequest request) {
		// Protected, so a subclass can send a different header; every GET and POST passes through
		// here.
		request.addHeader("Authorization", "OAuth " + authToken);
	}

	// Rethrows any exception, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so no throws clause is demanded;
		// the cast is erased, so the original exception is what gets thrown. The RuntimeException
		// return type lets callers write "throw sneakyThrow(e)", so the compiler sees that path
		// end.
		throw (T) thrown;
	}

	private InputStream fetchStream(String uri) {

		try {
			HttpResponse response = getRequest(uri);
			InputStream content = response.getEntity().getContent();
			Header ce = response.getFirstHeader("Content-Encoding");
			if (ce != null
					&& ce.getValue().equalsIgnoreCase("gzip")) {
				// Gzip is unwrapped only when Content-Encoding says gzip, in any letter case;
				// otherwise the raw stream is returned, and the caller must close it.
				content = new GZIPInputStream(content);
			}
			return content;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	
	private InputStream postStream(String uri, List<NameValuePair> data) {
		
		try {
			HttpResponse response = postRequest(uri, data);
			InputStream content = response.getEntity().getContent();
			Header ce = response.getFirstHeader("Content-Encoding");
			if (ce != null
					&& ce.getValue().equalsIgnoreCase("gzip")) {
				// The same gzip handling as fetchStream, applied to POST replies.
				content = new GZIPInputStream(content);
			}
			return content;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	private String readStream(InputStream in) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"), 8 * 1024);
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so the body "abc" becomes "abc\n", and an
				// empty body gives "".
				sb.append(line).append("\n");
			}
			in.close();
		} catch (IOException e) {
			// A read error is only logged; the text read so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}

	private String absoluteUrl(String relativeUrl) {
		// Plain concatenation with no separator added, so relative paths are written without a
		// leading slash.
		return baseUrl + relativeUrl;
	}

	public static String getStateId(String userId, String stateSuffix) {
		// getStateId("-", "starred") gives "user/-/state/com.google/starred".
		return "user/" + userId + "/state/com.google/" + stateSuffix;
	}

	public static String getLabelId(String userId, String label) {
		// getLabelId("-", "news") gives "user/-/label/news".
		return "user/" + userId + "/label/" + label;
	}

	
	public static String getFaviconUrl(String url) {
		try {
			// A string with no host gives a null host, and concat(null) then throws, so the catch
			// returns null; any other failure also yields null.
			String hostname = Uri.parse(url).getHost();
			// The hostname is appended to the favicon query prefix that AppSettings.serverUrl
			// returns.
			return com.soltato.reader.AppSettings.serverUrl("http://s2.googleusercontent.com/s2/favicons?sz=24&alt=feed&domain=").concat(hostname);
		} catch (Throwable re) {
			return null;
		}
	}
}
