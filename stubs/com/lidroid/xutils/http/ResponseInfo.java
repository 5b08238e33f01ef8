// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), which no registry here serves:
// carries the result of a request to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
