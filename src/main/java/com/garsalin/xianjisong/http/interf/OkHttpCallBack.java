/*
 * Callback for an OkHttp call: it gets the raw response string, or the request together with an
 * ApiException.
 */
package com.garsalin.xianjisong.http.interf;

import com.garsalin.xianjisong.http.exception.ApiException;
import com.squareup.okhttp.Request;

public interface OkHttpCallBack<T> {

    void onResponse(String data);

    void onFailure(Request request, ApiException e);
}
