// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

/** Loads ranges of a search list's ranking in a mode, rangeLength scores at a time. */
public class ScoresController extends RequestController {
    private SearchList mSearchList;
    private int mRangeLength;
    private int mMode;
    private List<Score> mRanking = new ArrayList<Score>();
    private int mStart;

    public ScoresController(RequestControllerObserver observer) {
        super(observer);
    }

    public void setSearchList(SearchList searchList) {
        mSearchList = searchList;
    }

    public void setRangeLength(int rangeLength) {
        mRangeLength = rangeLength;
    }

    public void setMode(Integer mode) {
        mMode = mode;
    }

    /** The range around the user's row, or the top one when the user is not ranked. */
    public void loadRangeForUser(User user) {
        mRanking = mSearchList.rank(mMode);
        int at = 0;
        for (Score s : mRanking) {
            if (s.getUser() == user) {
                at = Math.max(0, Math.min(s.getRank() - 1 - mRangeLength / 2, mRanking.size() - mRangeLength));
            }
        }
        load(at);
    }

    public void loadRangeAtRank(int rank) {
        mRanking = mSearchList.rank(mMode);
        load(rank - 1);
    }

    public boolean hasPreviousRange() {
        return mStart > 0;
    }

    public boolean hasNextRange() {
        return mStart + mRangeLength < mRanking.size();
    }

    public void loadPreviousRange() {
        mRanking = mSearchList.rank(mMode);
        load(Math.max(0, mStart - mRangeLength));
    }

    public void loadNextRange() {
        mRanking = mSearchList.rank(mMode);
        load(mStart + mRangeLength);
    }

    private void load(int start) {
        mStart = start;
        answer(null);
    }

    public List<Score> getScores() {
        return mRanking.subList(Math.min(mStart, mRanking.size()), Math.min(mStart + mRangeLength, mRanking.size()));
    }
}
