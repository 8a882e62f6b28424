// Stand-in for the Scoreloop core SDK: the game's score server, kept in memory for the run.
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-memory server behind the stand-in: its users, submitted scores and messages. The first
 * client signed in is the device's player, whose session it is; each further client adds
 * another player on the same server.
 */
public class Server {
    public static final List<User> users = new ArrayList<User>();
    public static final List<Score> scores = new ArrayList<Score>();
    public static final List<String> messages = new ArrayList<String>();

    static void signIn() {
        User user = new User("Player" + (users.size() + 1));
        users.add(user);
        if (Session.current == null) {
            Session.current = new Session(user);
        }
    }
}
