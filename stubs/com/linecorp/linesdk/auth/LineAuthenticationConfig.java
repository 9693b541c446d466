/*
 * Stand-in for the LINE SDK's login configuration (the SDK is not served; LINE's sign-in is not rebuilt).
 * The stand-in signs in through the web login page alone, so only the channel id and that page are kept.
 */
package com.linecorp.linesdk.auth;

import android.net.Uri;

public class LineAuthenticationConfig {
    final String channelId;
    final Uri webLoginPageUrl;

    private LineAuthenticationConfig(Builder builder) {
        channelId = builder.channelId;
        webLoginPageUrl = builder.webLoginPageUrl;
    }

    public static class Builder {
        private final String channelId;
        private Uri webLoginPageUrl;

        public Builder(String channelId) {
            this.channelId = channelId;
        }

        public Builder openidDiscoveryDocumentUrl(Uri url) {
            return this;
        }

        public Builder apiBaseUrl(Uri url) {
            return this;
        }

        public Builder webLoginPageUrl(Uri url) {
            webLoginPageUrl = url;
            return this;
        }

        public Builder disableLineAppAuthentication() {
            return this;
        }

        public LineAuthenticationConfig build() {
            return new LineAuthenticationConfig(this);
        }
    }
}
