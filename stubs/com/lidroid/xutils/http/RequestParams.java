// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), which no registry here serves:
// query-string and form-body parameters, kept in insertion order.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    /** The body parameters as an application/x-www-form-urlencoded string (UTF-8). */
    public String getBodyString() {
        return encode(bodyParams);
    }

    /** The query-string parameters only, as a=1&b=2; "" when there are none. */
    @Override
    public String toString() {
        return encode(queryParams);
    }

    private static String encode(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair[0] == null ? "" : pair[0], "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
