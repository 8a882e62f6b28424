// Stand-in for the Scoreloop core SDK (its score server can't be reached): see Server.
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A player: login, e-mail, context values (such as "CA2", the country code) and buddies. */
public class User {
    private String mLogin;
    private String mEmail;
    private Map<String, Object> mContext = new HashMap<String, Object>();
    private final List<User> mBuddies = new ArrayList<User>();

    User(String login) {
        mLogin = login;
    }

    public String getDisplayName() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getEmailAddress() {
        return mEmail;
    }

    public void setEmailAddress(String email) {
        mEmail = email;
    }

    public Map<String, Object> getContext() {
        return mContext;
    }

    public void setContext(Map<String, Object> context) {
        mContext = context;
    }

    public List<User> getBuddyUsers() {
        return mBuddies;
    }
}
