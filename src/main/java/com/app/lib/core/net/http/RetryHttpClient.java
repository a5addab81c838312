/*
 * Lets callers choose how many times DefaultHttpClient retries a failed request.
 */
package com.app.lib.core.net.http;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Hands the retry count to DefaultHttpRequestRetryHandler; unless setRetryCount runs first, the count is 0.
 */
public class RetryHttpClient extends DefaultHttpClient {

    private int retryCount;
    
    /**
     * Leaves the connection manager and params to DefaultHttpClient's own defaults.
     */
    public RetryHttpClient() {
        //NOP
    }

    public RetryHttpClient(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * The false argument stops retries of requests that were already fully sent, so only failures
     * before sending are retried.
     */
    protected HttpRequestRetryHandler createHttpRequestRetryHandler() {
        return new DefaultHttpRequestRetryHandler(this.retryCount, false);
    }

}
