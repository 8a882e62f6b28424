// Stand-in for the Scoreloop core SDK (its score server can't be reached): see Server.
package com.scoreloop.client.android.core.model;

/** A user's place in a mode: the best score with its rank, or null when the user has none. */
public class Ranking {
    private final Score mScore;

    public Ranking(Score score) {
        mScore = score;
    }

    public Score getScore() {
        return mScore;
    }
}
