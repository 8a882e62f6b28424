// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

/** Submits a score for the session user. */
public class ScoreController extends RequestController {
    public ScoreController(RequestControllerObserver observer) {
        super(observer);
    }

    public void submitScore(Score score) {
        score.submit(Session.getCurrentSession().getUser(), System.currentTimeMillis());
        answer(null);
    }
}
