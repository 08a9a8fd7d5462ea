package com.wellarix.thermometer.exception;

/**
 * A reply with a non-2xx HTTP status; the message is the status code, e.g. "404". It extends
 * Exception, not IOException, so HttpUtils' IOException handler does not replace it.
 */
public class HttpStatusException extends Exception {

    public HttpStatusException(String statusCode) {
        super(statusCode);
    }
}
