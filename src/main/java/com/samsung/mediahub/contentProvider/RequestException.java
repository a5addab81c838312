package com.samsung.mediahub.contentProvider;

/**
 * A request that the server or the parser could not complete; RequestThread answers it with
 * error_code 9.
 */
public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }
}
