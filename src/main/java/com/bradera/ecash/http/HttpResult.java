/*
 * Carries the outcome of one HTTP exchange: the status code, the Apache HttpClient headers and the
 * body text, all set at construction and read back only through getters, with no setters.
 */
package com.bradera.ecash.http;

import org.apache.http.Header;

public class HttpResult {
    private int mHttpResponseCode;
    private Header[] mHttpResponseHeader;
    private String mResponseData;

    public HttpResult(int httpResponseCode, Header[] httpResponseHeader, String data) {
        mHttpResponseCode = httpResponseCode;
        mHttpResponseHeader = httpResponseHeader;
        mResponseData = data;
    }

    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }

    public Header[] getHttpResponseHeader() {
        return mHttpResponseHeader;
    }

    public String getResponseData() {
        return mResponseData;
    }
}
