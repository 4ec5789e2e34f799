/*
 * Gets an auth token by posting the account email and password as a UTF-8 form to the base URL
 * plus the client login path. The response body is read line by line and the text after "Auth=" is
 * returned. Any non-200 status becomes an IOException thrown from execute without being declared,
 * and getToken's catch turns it into a null result. A new HTTP client is created for each request.
 */
package com.sybera;

import com.soltato.reader.image.TokenSource;
import com.soltato.reader.util.StreamUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AuthClient implements TokenSource {
	
	private String baseUrl;
	private String email;
	private String password;

	public AuthClient(String baseUrl, String email, String password) {
		this.baseUrl = baseUrl;
		this.email = email;
		this.password = password;
	}

	@Override
	public String getToken() {
		// Three form fields in a fixed order: a client name, then the email and password from the
		// constructor.
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("client", "Reader+"));
		nameValuePairs.add(new BasicNameValuePair("Email", this.email));
		nameValuePairs.add(new BasicNameValuePair("Passwd", this.password));

		String[] lines = null;
		try{
			// An IOException here, including the one execute raises for a non-200 status, prints
			// its stack trace and makes the method return null.
			lines = StreamUtils.readLines(post("/accounts/ClientLogin", nameValuePairs).getEntity().getContent(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String accessToken = null;

		// If several lines start with "Auth=", the last one wins; with none, the result is null.
		// For example, the line "Auth=abc" gives "abc".
		for (String line : lines) {
			if(line!=null && line.startsWith("Auth=")){
				accessToken = line.substring("Auth=".length());
			}
		}

		return accessToken;
	}

	private HttpResponse post(String uri, List nameValuePairs) throws UnsupportedEncodingException
	{
		HttpPost request = new HttpPost(resolveUrl(uri));
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return execute(request);
	}

	private String resolveUrl(String uri) {
		// Plain concatenation: no slash is added or removed between the base URL and the path.
		return this.baseUrl + uri;
	}
	private HttpResponse execute(HttpUriRequest request)
	{
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();

			if (status.getStatusCode() != 200) {
				// Consuming the body before throwing releases the connection's resources.
				response.getEntity().consumeContent();
				throw new java.io.IOException(status.getStatusCode() + ": " + status.getReasonPhrase() + "(" + request.getURI() + ")");
			}

			return response;
		}
		catch (Throwable e) {
			// Rethrows the original throwable unchanged, so a checked IOException leaves this
			// method even though it declares none.
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
