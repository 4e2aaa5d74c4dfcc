/*
 * Stand-in for Google Play services' sign-in options (sign-in is a service not rebuilt here): what
 * a sign-in asks for; GoogleSignInClient puts it in its sign-in intent.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String serverClientId;
    final boolean requestEmail;
    final boolean requestProfile;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail, boolean requestProfile) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
        this.requestProfile = requestProfile;
    }

    public static class Builder {

        private String serverClientId;
        private boolean requestEmail;
        private boolean requestProfile;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
            requestProfile = options.requestProfile;
        }

        /**
         * Asks for an ID token meant for the app's server, named by its client id.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail, requestProfile);
        }
    }
}
