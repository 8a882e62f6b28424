// Stand-in for the Scoreloop core SDK (its score server can't be reached): see Server.
package com.scoreloop.client.android.core.model;

/** The device player's session: the first Client's user. Later Clients add players, not sessions. */
public class Session {
    static Session current;
    private final User mUser;

    Session(User user) {
        mUser = user;
    }

    public static Session getCurrentSession() {
        return current;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isOwnedByUser(User user) {
        return mUser == user;
    }
}
