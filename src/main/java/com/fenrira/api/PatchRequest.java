/*
 * Gives HttpClient a PATCH request that carries a body; the client's patch helper sends partial
 * updates with it.
 */
package com.fenrira.api;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class PatchRequest extends HttpEntityEnclosingRequestBase {
    public PatchRequest(String s) {
        this.setURI(URI.create(s));
    }

    public String getMethod() {
        return "PATCH";
    }
}
