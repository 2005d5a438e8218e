// Stand-in for an HTTP server library's response under the short name the app imports; hands on
// to NanoHTTPD's Response. a(status, mime, text) is a fixed-length text response.
package org.b.a.a.c;

import fi.iki.elonen.NanoHTTPD;

public class c {

    public final NanoHTTPD.Response response;

    private c(NanoHTTPD.Response response) {
        this.response = response;
    }

    public static c a(d status, String mimeType, String text) {
        return new c(NanoHTTPD.newFixedLengthResponse(status.status, mimeType, text));
    }
}
