/*
 * Searches a remote feed-finder service for feeds matching the query and returns them as Note
 * objects, with the feed title in title and the feed URL in content. The work runs on the
 * background path of AbstractCallbackTask. The result list leaves out entries with no URL and
 * feeds the ReaderStore already knows. Any failure, including a checked one, escapes unchanged to
 * the caller through sneakyThrow.
 */
package com.soltato.reader.task;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Note;
import com.soltato.reader.util.HtmlUtils;
import com.soltato.reader.util.StreamUtils;
import com.soltato.reader.util.UrlUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFeedTask extends AbstractCallbackTask {

	/**
	 * The search text, fixed when the task is built and URL-encoded into the request.
	 */
	private String query;
	
	// ============================================================================================

	public SearchFeedTask(String query, TaskCallback callback) {
		super(callback);
		this.query = query;
	}

	// ============================================================================================

	@Override
	protected Object runInBackground(Object[] params) {
		return searchFeeds((Void[])params);
	}

	/**
	 * Returns an empty list on any non-200 status. Entries with an empty url are left out, and so
	 * are URLs already stored as a feed's original id (feed/ + URL), so feeds already in the store
	 * are not offered again.
	 */
	protected ArrayList searchFeeds(Void... unused) {
		try {
			ConnectivityReceiver.checkConnectionOrThrow();
			
			ArrayList data = new ArrayList();
			// The query is URL-encoded and appended after q=, so spaces and symbols in it cannot
			// break the request's parameters. AppSettings.serverUrl receives the base address
			// before the query is added.
			HttpGet get = new HttpGet(com.soltato.reader.AppSettings.serverUrl("http://ajax.googleapis.com/ajax/services/feed/find?v=1.0&num=20&q=") + UrlUtils.encode(query));
			get.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; ru; rv:1.9.2.3) Gecko/20100401 Firefox/4.0 (.NET CLR 3.5.30729)");
			
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream in = response.getEntity().getContent();
				String resp = StreamUtils.readString(in);
				
				JSONObject json = new JSONObject(resp);
				// json is reused: first the whole reply, then responseData, then each entry in the
				// loop.
				json = json.getJSONObject("responseData");
				JSONArray entries = json.getJSONArray("entries");
				
				for (int i = 0; i < entries.length(); i++) {
					json = entries.getJSONObject(i);
					
					Note note = new Note();
					note.title = HtmlUtils.cleanText(HtmlUtils.decode(json.getString("title")));
					note.content = json.getString("url");
					if (note.content != null && note.content.length() > 0) {
						// A URL u is looked up as the id feed/u.
						if (!ReaderStore.existsByOriginalId("feed/" + note.content))
							data.add(note);
					}
				}
			}
			
			return data;
		}
		catch (Throwable ex) {
			// rethrow checked exceptions without declaring them
			throw sneakyThrow(ex);
		}
	}

	/**
	 * The cast to T is erased at runtime, so the original Throwable is thrown as is. The
	 * RuntimeException return type only lets callers write throw, and that return never happens.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
