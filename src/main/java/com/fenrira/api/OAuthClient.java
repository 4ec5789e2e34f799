/*
 * Runs an OAuth 2 authorization-code flow against a server base URL. getAuthorizationUrl builds
 * the page the user visits, requestAccessToken trades the returned code for tokens, and getToken
 * later uses the stored refresh token to get a fresh access token. Both token calls POST form
 * fields to the same token endpoint and read the JSON reply, which may be gzip-compressed. The
 * access_token and refresh_token fields are stored on the instance, so getRefreshToken reflects
 * the last reply that carried one. Failures are printed and turn into a null return.
 */
package com.fenrira.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import com.soltato.reader.image.TokenSource;

public class OAuthClient
  implements TokenSource
{
  private String clientId;
  private String clientSecret;
  private String baseUrl;
  private String refreshToken;
  private String accessToken;

  public OAuthClient(String baseUrl, String clientId, String secretKey)
  {
    // With no refresh token, getToken has nothing to send until a token reply sets one.
    this(baseUrl, clientId, secretKey, null);
  }

  public OAuthClient(String baseUrl, String clientId, String clientSecret, String refreshToken)
  {
    this.baseUrl = baseUrl;
    this.clientId = clientId;
    this.clientSecret = clientSecret;

    this.refreshToken = refreshToken;
  }

  public String getAuthorizationUrl()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(this.baseUrl).append("/v3/auth/auth?");
    sb.append("&client_id=").append(this.clientId);
    // The redirect_uri must match the one sent in requestAccessToken, as the OAuth 2 code exchange
    // requires.
    sb.append("&redirect_uri=").append("http://localhost");
    sb.append("&response_type=code");

    sb.append("&scope=https://cloud.fenrira.com/subscriptions");

    sb.append("&state=code");

    return sb.toString();
  }

  @Override
  public String getToken()
  {
    // Clearing first means a reply without access_token yields null instead of an old token.
    this.accessToken = null;

    List nameValuePairs = new ArrayList();
    nameValuePairs.add(new BasicNameValuePair("client_id", this.clientId));
    nameValuePairs.add(new BasicNameValuePair("client_secret", this.clientSecret));
    nameValuePairs.add(new BasicNameValuePair("refresh_token", this.refreshToken));
    nameValuePairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
    InputStream is = null;
    // Any exception, including a non-200 status from executePost or a JSON error, is caught below
    // and makes the method return null.
    try
    {
      is = postForStream(this.baseUrl + "/v3/auth/token", nameValuePairs);
      parseTokenResponse(is);

      return this.accessToken;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The stream is closed on every path; an error on close is only printed.
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    return null;
  }


  public String requestAccessToken(String code)
  {
    List nameValuePairs = new ArrayList();
    nameValuePairs.add(new BasicNameValuePair("code", code));
    nameValuePairs.add(new BasicNameValuePair("client_id", this.clientId));
    nameValuePairs.add(new BasicNameValuePair("client_secret", this.clientSecret));
    nameValuePairs.add(new BasicNameValuePair("redirect_uri", "http://localhost"));
    nameValuePairs.add(new BasicNameValuePair("state", "token"));
    nameValuePairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
    InputStream is = null;
    try
    {
      is = postForStream(this.baseUrl + "/v3/auth/token", nameValuePairs);
      // The reply may also replace refreshToken, which later getToken calls send. accessToken is
      // not cleared here, so a reply lacking it returns the previous value.
      parseTokenResponse(is);

      return this.accessToken;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    return null;
  }

  public String getRefreshToken()
  {
    return this.refreshToken;
  }

  /**
   * Reads only a top-level object. For each field it keeps access_token and refresh_token as text
   * and skips any other value, including nested objects or arrays. Example:
   * {"access_token":"a","expires_in":3600} sets accessToken to "a" and leaves refreshToken
   * unchanged.
   */
  private void parseTokenResponse(InputStream is)
    throws IOException
  {
    JsonParser jp = new JsonFactory().createJsonParser(is);
    if (jp.nextToken() == JsonToken.START_OBJECT)
    {
      while (jp.nextToken() != JsonToken.END_OBJECT)
      {
        String name = jp.getCurrentName();
        // Moves from the field name to its value, so getText and skipChildren act on the value.
        jp.nextToken();

        if ("access_token".equals(name))
        {
          this.accessToken = jp.getText();
        }
        else if ("refresh_token".equals(name))
        {
          this.refreshToken = jp.getText();
        }

        else jp.skipChildren();
      }
    }
  }

  private InputStream postForStream(String url, List<NameValuePair> params)
    throws IOException
  {
    HttpResponse response = executePost(url, params);

    InputStream is = response.getEntity().getContent();

    Header contentEncoding = response.getFirstHeader("Content-Encoding");

    // Only a gzip Content-Encoding is unwrapped; other encodings are returned as read.
    if ((contentEncoding != null) && (contentEncoding.getValue().equalsIgnoreCase("gzip")))
    {
      is = new GZIPInputStream(is);
    }

    return is;
  }

  private HttpResponse executePost(String url, List<NameValuePair> params)
    throws IOException
  {
    // A new client is built for every request, so no connection or cookie state is shared between
    // calls.
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url);
    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

    HttpResponse response = httpClient.execute(httpPost);

    StatusLine statusLine = response.getStatusLine();

    // Any status other than 200 consumes the body and throws HttpResponseException carrying the
    // status code, the reason phrase and the URL.
    if (statusLine.getStatusCode() != 200)
    {
      response.getEntity().consumeContent();
      throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase() + "(" + url + ")");
    }

    return response;
  }
}
