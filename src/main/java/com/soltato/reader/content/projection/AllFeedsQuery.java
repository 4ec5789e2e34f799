package com.soltato.reader.content.projection;

/**
 * Every column of a feed.
 */
public class AllFeedsQuery extends FeedQuery {
}
