// Stand-in for the Scoreloop core SDK (its score server can't be reached): see Server.
package com.scoreloop.client.android.core.model;

import android.content.Context;

/** Signs a new player in on the in-memory server. */
public class Client {
    public Client(Context context, String gameSecret, ClientObserver observer) {
        Server.signIn();
    }
}
