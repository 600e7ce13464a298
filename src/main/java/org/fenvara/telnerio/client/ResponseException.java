/*
 * An IOException that carries the HTTP status code and message from a reply the client rejected.
 */
package org.fenvara.telnerio.client;

import java.io.IOException;

/**
 * The server answered with a status other than 200.
 */
public class ResponseException extends IOException {

    private final int responseCode;

    private final String responseMessage;

    public ResponseException(int responseCode, String responseMessage) {
        // For example, 404 with Not Found gives the message Not Found (404).
        super(responseMessage + " (" + responseCode + ')');
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
