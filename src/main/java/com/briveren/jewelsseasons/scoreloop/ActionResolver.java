/*
 * Contract for Scoreloop actions: bootstrapping with a mode and search list, showing the UI,
 * submitting scores and refreshing them.
 */
package com.briveren.jewelsseasons.scoreloop;

import com.scoreloop.client.android.core.model.SearchList;

public interface ActionResolver {
	abstract void bootstrap( Integer type, SearchList srh );
    abstract void showScoreloop();
    abstract void submitScore(int s,int r);
    abstract void refreshScores();
}
