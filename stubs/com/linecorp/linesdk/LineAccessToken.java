/*
 * Stand-in for the LINE SDK's access token (the SDK is not served; LINE's sign-in is not rebuilt).
 */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
