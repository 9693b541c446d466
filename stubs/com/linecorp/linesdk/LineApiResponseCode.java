/*
 * Stand-in for the LINE SDK's response codes (the SDK is not served; LINE's sign-in is not rebuilt).
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    INTERNAL_ERROR
}
