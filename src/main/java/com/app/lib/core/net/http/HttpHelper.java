/*
 * Runs a blocking GET through a client from HttpClientManager and returns whatever the given
 * ResponseHandler produces, turning runtime failures into IOException.
 */
package com.app.lib.core.net.http;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class HttpHelper extends HttpBase {

    public static Object execute(String url, ResponseHandler responseHandler) throws IOException {
        return execute(url, null, null, responseHandler);
    }

    public static Object execute(String url, HeaderGroup headerGroup, HttpParams params, ResponseHandler responseHandler) throws IOException {

        HttpClient client = null;
        // Without params the client gets the default timeouts; caller params are used as given, so
        // they carry no timeouts unless the caller set them.
        if (params == null) {
            client = HttpClientManager.getInstance().createDefaultClient();
        } else {
            client = HttpClientManager.getInstance().createClient(params);
        }

        HttpRequestBase request = null;
        // A malformed URL makes HttpGet throw; the cause is only printed, and the IOException
        // carries a generic message.
        try {
            request = new HttpGet(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new IOException("HttpClient IllegalArgumentException..");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("HttpClient RuntimeException..");
        }


        // Caller headers replace the defaults entirely rather than adding to them.
        if (headerGroup != null) {
            Header[] headers = headerGroup.getAllHeaders();
            request.setHeaders(headers);
        } else {
            HeaderGroup hg = HttpClientManager.getInstance().createHeaders();
            Header[] headers = hg.getAllHeaders();
            request.setHeaders(headers);
        }

        HttpContext localContext = new BasicHttpContext();
        try {
            // IOExceptions from the transfer or the handler pass through unchanged; other runtime
            // exceptions become IOException.
            return client.execute((HttpUriRequest) request, responseHandler, localContext);
        } catch (RuntimeException e) {
            throw new IOException("HttpClient RuntimeException..");
        }
    }

    /**
     * Uses the default client and headers and returns the body text decoded by
     * StringResponseHandler.
     */
    public static String fetchString(String url) throws IOException {
        return (String) execute(url, new StringResponseHandler());
    }

}
