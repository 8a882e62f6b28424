// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

/** Loads and submits a user (the session user when none was set), its context and buddies. */
public class UserController extends RequestController {
    private User mUser;

    public UserController(RequestControllerObserver observer) {
        super(observer);
    }

    public void setUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser != null ? mUser : Session.getCurrentSession().getUser();
    }

    public void loadUser() {
        answer(null);
    }

    /** Refused with detail 1 when another user has the login, 16 when another has the e-mail. */
    public void submitUser() {
        User me = getUser();
        for (User u : Server.users) {
            if (u != me && u.getDisplayName().equalsIgnoreCase(me.getDisplayName())) {
                answer(new RequestControllerException(1));
                return;
            }
            if (u != me && me.getEmailAddress() != null && me.getEmailAddress().equalsIgnoreCase(u.getEmailAddress())) {
                answer(new RequestControllerException(16));
                return;
            }
        }
        answer(null);
    }

    public void loadUserContext() {
        answer(null);
    }

    public void submitUserContext() {
        answer(null);
    }

    /** The user becomes a buddy of the session user. */
    public void addAsBuddy() {
        Session.getCurrentSession().getUser().getBuddyUsers().add(getUser());
        answer(null);
    }

    public void removeAsBuddy() {
        Session.getCurrentSession().getUser().getBuddyUsers().remove(getUser());
        answer(null);
    }
}
