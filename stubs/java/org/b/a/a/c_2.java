// Stand-in for an HTTP server library's request under the short name the app imports; hands on to
// NanoHTTPD's IHTTPSession: c() the URI, a(files) reads the body, b() the parameters.
package org.b.a.a;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class c_2 {

    private final NanoHTTPD.IHTTPSession session;

    c_2(NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    public String c() {
        return session.getUri();
    }

    /**
     * Reads the body: form fields go to the parameters, uploaded files and a raw body to files.
     */
    public void a(Map<String, String> files) throws IOException, d_2.a {
        try {
            session.parseBody(files);
        } catch (NanoHTTPD.ResponseException e) {
            throw new d_2.a(e.getMessage(), e);
        }
    }

    public Map<String, List<String>> b() {
        return session.getParameters();
    }
}
