// Stand-in for an HTTP server library's handler interface, under the short name the app imports:
// handles one input and gives the output (a request and its response).
package org.b.b;

public interface c<I, O> {
    O a(I input);
}
