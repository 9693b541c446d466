/*
 * Stand-in for the LINE SDK's user profile (the SDK is not served; LINE's sign-in is not rebuilt).
 */
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;
    private final String displayName;
    private final String statusMessage;

    public LineProfile(String userId, String displayName, String statusMessage) {
        this.userId = userId;
        this.displayName = displayName;
        this.statusMessage = statusMessage;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
