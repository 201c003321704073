// Stand-in for Google Play services' Plus API: the stand-in account's name for a connected client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * The Google+ API: its key, its login scope and the account API.
 */
public final class Plus {

    /** Key of the API, for GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();
    public static final Scope SCOPE_PLUS_LOGIN =
            new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Accounts AccountApi = new Accounts();

    private static final String ACCOUNT_NAME = "standin.user@example.com";

    private Plus() {
    }

    /** The account of a connected client: always the one stand-in account. */
    public static final class Accounts {

        private Accounts() {
        }

        /** The e-mail of the signed-in account, or null when the client is not connected. */
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? ACCOUNT_NAME : null;
        }

        /** Forgets the chosen account; the stand-in has just the one, chosen again on connect. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
