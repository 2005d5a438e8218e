// Stand-in for an HTTP server library under the short name the app imports; hands on to NanoHTTPD
// (org.nanohttpd:nanohttpd). d() starts, e() stops, a(handler) sets the handler of every request.
package org.b.a.a;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class d_2 extends NanoHTTPD {

    /** A request that could not be read (NanoHTTPD's ResponseException). */
    public static class a extends Exception {
        public a(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private org.b.b.c<c_2, org.b.a.a.c.c> handler;

    public d_2(int port) {
        super(port);
    }

    public void a(org.b.b.c<c_2, org.b.a.a.c.c> handler) {
        this.handler = handler;
    }

    public void d() throws IOException {
        start();
    }

    public void e() {
        stop();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (handler == null) {
            return super.serve(session);
        }
        return handler.a(new c_2(session)).response;
    }
}
