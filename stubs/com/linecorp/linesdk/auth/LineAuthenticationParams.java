/*
 * Stand-in for the LINE SDK's login parameters (the SDK is not served; LINE's sign-in is not rebuilt).
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    final List<Scope> scopes;
    final String botPrompt;

    private LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
        botPrompt = builder.botPrompt;
    }

    public static class Builder {
        private List<Scope> scopes;
        private String botPrompt;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder botPrompt(String botPrompt) {
            this.botPrompt = botPrompt;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
