package com.app.lib.core.net.http;

import org.apache.http.client.ResponseHandler;

/**
 * A response handler that keeps the status code of the response it read.
 */
public abstract class BaseResponseHandler implements ResponseHandler {

    protected int statusCode;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
