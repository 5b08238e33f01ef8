// Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils), which no registry here serves:
// a handle on a running request; after cancel() no callback is delivered.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    private volatile boolean cancelled = false;

    public HttpHandler() {
    }

    public void cancel() {
        cancelled = true;
    }

    /** Read by HttpUtils (main thread) right before each callback runs. */
    public boolean isCancelled() {
        return cancelled;
    }
}
