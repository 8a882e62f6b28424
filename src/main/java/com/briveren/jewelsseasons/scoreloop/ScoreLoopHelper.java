/*
 * Fetches the current user's online ranking for one game mode and passes the result to a callback.
 * getOnlineHighScore posts the request to the game activity's handler. Each call builds a new
 * RankingController, and every controller reports to one shared RankingObserver. That observer
 * reads the rank, result, minor result, mode and level from the ranking's score and hands them to
 * the callback set in the constructor. Failures are only printed, so the caller gets no callback
 * in that case.
 */
package com.briveren.jewelsseasons.scoreloop;

import android.app.Activity;

import com.briveren.engine.GameActivity;
import com.scoreloop.client.android.core.controller.RankingController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.model.Ranking;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

public class ScoreLoopHelper {
    
	private Activity mActivity = null;
    private RankingObserver rankingObserver = new RankingObserver();
    
    
    /**
     * The observer fills these in order: p_points from the score result, p_level from the minor
     * result, and p_levelDuration from the score's level.
     */
    public interface ScoreLoopHelperResponceInterface {
        void onScoreLoopHelperResponce(
        		int p_rank,         int p_points, 
        		int p_level,        int p_Mode, int p_levelDuration  );
    }
    private ScoreLoopHelperResponceInterface mScoreLoopHelperResponceInterface;
    
    public ScoreLoopHelper(Activity activity, ScoreLoopHelperResponceInterface scoreLoopHelperResponceInterface) {
		mActivity = activity;
		mScoreLoopHelperResponceInterface = scoreLoopHelperResponceInterface;
	}
    
    public void startEntryScreen() {
    	
	}
    
    
    
    public void getOnlineHighScore(final int mode) {
    	
    	GameActivity._instance.postToHandler(new Runnable() {
			@Override
			public void run() {
				try {
			        // A fresh controller per call, and the same observer for all of them.
			        RankingController rc = new RankingController(rankingObserver);
			        rc.loadRankingForUserInGameMode(Session.getCurrentSession().getUser(), mode);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				
			}
		});
    }
    
    
    
    private class RankingObserver implements RequestControllerObserver {
    	
        @Override
        public synchronized void requestControllerDidReceiveResponse(RequestController aRequestController) {
        	// A missing controller, ranking or score ends the handler early, without a callback.
        	if(aRequestController == null) return;
        	
        	Ranking ranking =  ((RankingController) aRequestController).getRanking();
        	if(ranking==null) return;
        	
        	Score score = ranking.getScore();
        	if(score == null) return;
        
        	int mRank = score.getRank();
        	// intValue drops any fractional part, so a result of 1234.7 is reported as 1234.
        	int mResult = score.getResult().intValue();
        	int mMinorResult = score.getMinorResult().intValue(); 
        	int mGameMode =  score.getMode();
        	// Reads the same score as above, through the ranking again.
        	int mLevelDuration =  ranking.getScore().getLevel() ;
        	
        	if (mScoreLoopHelperResponceInterface != null)
        		mScoreLoopHelperResponceInterface.onScoreLoopHelperResponce(
        				mRank,         mResult, 
        				mMinorResult,  mGameMode,  mLevelDuration);
        }

        @Override
        public void requestControllerDidFail(RequestController aRequestController, Exception aError) {
                // Only logged, so the callback is not called for a failed request.
                System.out.println("ScoreLoopHelper : requestControllerDidFail");
        }
    }
}
