// Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils), which no registry here serves:
// only holds the HttpMethod enum; the callers only use POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
