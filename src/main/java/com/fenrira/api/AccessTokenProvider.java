/*
 * Supplies a new access token after the client receives a 401 response.
 */
package com.fenrira.api;

public interface AccessTokenProvider {
    public String getAccessToken();
}
