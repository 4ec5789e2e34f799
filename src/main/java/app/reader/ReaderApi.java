/*
 * Adapts ReaderClient to the ReaderService interface. It sets the client's base URL from
 * AppSettings and authenticates each request with a cookie carrying the auth token. Service calls
 * map onto client operations: state stream ids for the starred items and the reading list, tag
 * adds and removes for read state, and a one-letter sort code for page fetches.
 */
package app.reader;

import com.fenrira.ReaderService;
import com.fenrira.model.Category;
import com.google.reader.AuthListener;
import com.google.reader.ReaderClient;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpRequest;

public class ReaderApi extends ReaderClient
  implements ReaderService
{
  @Override
  public List getUnreadCounts()
    throws IOException
  {
    return super.getUnreadCountList();
  }

  public ReaderApi(String accountName, AuthListener authListener)
  {
    super(accountName, authListener);
    // AppSettings.serverUrl is given a default base URL and its result replaces baseUrl.
    baseUrl = com.soltato.reader.AppSettings.serverUrl("https://www.ridly.net/api/0/");
  }

  @Override
  protected void addAuthHeader(HttpRequest httpRequest)
  {
    httpRequest.addHeader("Cookie", "ACSID=" + getAuthToken());
  }

  @Override
  public String getStarredStreamId()
  {
    return getStateId(userId, "starred");
  }

  @Override
  public String getReadingListId()
  {
    return getStateId(userId, "root");
  }

  @Override
  public Category fetchPage(String stream, long startTime, boolean unreadOnly, String sortOrder, int count, String continuation)
  {
    // Any value other than "oldest", including unknown ones, becomes "n"; a null sortOrder throws
    // NullPointerException.
    if (sortOrder.equals("oldest"))
      sortOrder = "o";
    else sortOrder = "n";

    return super.fetchPage(stream, startTime, unreadOnly, sortOrder, count, continuation);
  }

  @Override
  public void markRead(List ids)
  {
    // Read state is a tag: markRead adds the user's "read" state id to the items and markUnread
    // removes it.
    super.addTags(ids, getStateId(this.userId, "read"));
  }

  @Override
  public void markUnread(List ids)
  {
    super.removeTags(ids, getStateId(this.userId, "read"));
  }

}
