// Stand-in for an HTTP server library's response status under the short name the app imports;
// hands on to NanoHTTPD's Response.Status.
package org.b.a.a.c;

import fi.iki.elonen.NanoHTTPD;

public enum d {
    OK(NanoHTTPD.Response.Status.OK);

    final NanoHTTPD.Response.Status status;

    d(NanoHTTPD.Response.Status status) {
        this.status = status;
    }
}
