/*
 * Stand-in for the LINE SDK's login result (the SDK is not served; LINE's sign-in is not rebuilt).
 * The login hands its result back in the result Intent, in the extras named below.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    public static final String EXTRA_RESPONSE_CODE = "line.response_code";
    public static final String EXTRA_USER_ID = "line.user_id";
    public static final String EXTRA_DISPLAY_NAME = "line.display_name";
    public static final String EXTRA_STATUS_MESSAGE = "line.status_message";
    public static final String EXTRA_ACCESS_TOKEN = "line.access_token";
    public static final String EXTRA_ERROR_MESSAGE = "line.error_message";

    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;
    private final LineApiError errorData;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile,
                    LineCredential lineCredential, LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
