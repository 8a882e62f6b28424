// Stand-in for the Scoreloop core SDK (its score server can't be reached): see Server.
package com.scoreloop.client.android.core.model;

import java.util.Map;

/** A submitted score: result, minor result (the level reached), mode and level; its user and rank. */
public class Score {
    private final Double mResult;
    private Double mMinorResult = 0d;
    private Integer mMode = 0;
    private Integer mLevel = 0;
    private User mUser;
    private int mRank;
    private long mTime;

    public Score(Double result, Map<String, Object> context) {
        mResult = result;
    }

    /** The same score with its place in a ranking. */
    Score ranked(int rank) {
        Score s = new Score(mResult, null);
        s.mMinorResult = mMinorResult;
        s.mMode = mMode;
        s.mLevel = mLevel;
        s.mUser = mUser;
        s.mTime = mTime;
        s.mRank = rank;
        return s;
    }

    /** Stores the score as the user's, submitted at time (ms). */
    public void submit(User user, long time) {
        mUser = user;
        mTime = time;
        Server.scores.add(this);
    }

    public Double getResult() {
        return mResult;
    }

    public Double getMinorResult() {
        return mMinorResult;
    }

    public void setMinorResult(Double minorResult) {
        mMinorResult = minorResult;
    }

    public Integer getMode() {
        return mMode;
    }

    public void setMode(Integer mode) {
        mMode = mode;
    }

    public Integer getLevel() {
        return mLevel;
    }

    public void setLevel(Integer level) {
        mLevel = level;
    }

    public User getUser() {
        return mUser;
    }

    public Integer getRank() {
        return mRank;
    }

    long getTime() {
        return mTime;
    }
}
