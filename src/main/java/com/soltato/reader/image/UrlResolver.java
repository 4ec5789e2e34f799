package com.soltato.reader.image;

/**
 * Maps one URL string to another URL string.
 */
public interface UrlResolver {
    public String resolveUrl(String url);
}
