/*
 * Per-user state stream ids that ReaderClient fills and passes to ReaderParser.
 */
package com.google.reader;

public class StreamIds {
	
	public String readStreamId;
	public String starredStreamId;
	public String broadcastStreamId;
	public String likeStreamId;
	public String keptUnreadStreamId;

}
