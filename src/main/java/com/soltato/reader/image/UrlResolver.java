package com.soltato.reader.image;

/**
 * Returns the mobilized HTML of the page at a URL, or null.
 */
public interface UrlResolver {
    public String mobilize(String url);
}
