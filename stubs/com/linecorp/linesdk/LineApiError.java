/*
 * Stand-in for the LINE SDK's error data (the SDK is not served; LINE's sign-in is not rebuilt).
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
