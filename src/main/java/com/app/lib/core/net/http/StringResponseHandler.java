/*
 * Reads a response body fully into memory in 256-byte chunks and returns it as a String, recording
 * the status code first.
 */
package com.app.lib.core.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class StringResponseHandler extends BaseResponseHandler {
    public String readString(HttpResponse response) throws IOException {
        if (response != null) {
            // The status is not checked, so an error page's body is returned like any other.
            int statusCode = response.getStatusLine().getStatusCode();
            setStatusCode(statusCode);
            
            HttpEntity entity = response.getEntity();
            InputStream inputStream = null;
            ByteArrayOutputStream baos = null;
            try {
                inputStream = entity.getContent();
                int bytesRead  = 0;
                byte[] buf = new byte[256];
                baos = new ByteArrayOutputStream();
                while ((bytesRead = inputStream.read(buf)) != -1) {
                    baos.write(buf, 0, bytesRead);
                }
                // toString decodes with the platform default charset; any charset in Content-Type
                // is ignored.
                return baos.toString();
            } catch (IOException e) {
                throw e;
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {}
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {}
                }

            }
        }
        // A null response yields null without setting a status.
        return null;
    }

    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        return readString(response);
    }

}
