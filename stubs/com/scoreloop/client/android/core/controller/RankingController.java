// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Ranking;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.User;

/** Loads a user's best score and rank in a mode. */
public class RankingController extends RequestController {
    private Ranking mRanking;

    public RankingController(RequestControllerObserver observer) {
        super(observer);
    }

    public void loadRankingForUserInGameMode(User user, int mode) {
        Score found = null;
        for (Score s : SearchList.getGlobalScoreSearchList().rank(mode)) {
            if (s.getUser() == user) {
                found = s;
            }
        }
        mRanking = new Ranking(found);
        answer(null);
    }

    public Ranking getRanking() {
        return mRanking;
    }
}
