package com.belmenia.sdk;

/**
 * The failure handed to the SDK's handlers. It carries only a message; the status code travels
 * separately through ResponseHandler.onFailure.
 */
public class Error {

    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
