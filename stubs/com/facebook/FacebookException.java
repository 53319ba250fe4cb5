// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
