/*
 * Shows a banner ad in a parent layout and falls back to other sizes when no ad is available. The
 * constructor builds an ordered list of sizes that fit the given pixel width, widest first, then
 * calls start(). start() posts work to the game's handler, which creates the AdView, attaches a
 * listener and adds the view. On a NO_FILL error the listener tears the view down, moves
 * mSizeIndex to the next size and calls start() again. mSizeIndex and adSize are shared by the
 * constructor, start() and the listener.
 */
package com.briveren.jewelsseasons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class Advertisement {

	public MyAdListener adListener;
	private AdView adView = null;
	public AdSize adSize = AdSize.BANNER;

	private LinearLayout mParentLayout;
	private ArrayList<AdSize> mAdSizeList;
	private int mSizeIndex;
	private String mAdUnitId;
	private Game mGame;

	public Advertisement(Game activity, int width, String unitId, LinearLayout parent) {
		mGame = activity;
		mAdUnitId = unitId;
		mParentLayout = parent;
		mSizeIndex = 0;
		mAdSizeList = new ArrayList<AdSize>();

		// add cascading adsize
		if (AdSize.IAB_LEADERBOARD.getWidthInPixels(activity) <= width)
			mAdSizeList.add(AdSize.IAB_LEADERBOARD);
		if (AdSize.IAB_BANNER.getWidthInPixels(activity) <= width)
			mAdSizeList.add(AdSize.IAB_BANNER);
		
		// SMART_BANNER and BANNER are appended unconditionally after the width checks, so the list
		// holds between two and four sizes.
		mAdSizeList.add(AdSize.SMART_BANNER);
		mAdSizeList.add(AdSize.BANNER);
		adSize = mAdSizeList.get(mSizeIndex);
		start();
	}

	public void start() {
		mGame.postToHandler(new Runnable() {
			@Override
			public void run() {
                // This runs inside the posted runnable, so the view is created and added to the
                // layout on the handler's thread.
                adView = new AdView(mGame, adSize, mAdUnitId);
                adListener = new MyAdListener();
                adView.setAdListener(adListener);
                adView.loadAd(new AdRequest());
                mParentLayout.addView(adView);
                Game.setViewVisibility(adView, View.VISIBLE);
            }
        });
	}

	/**
	 * Only the most recently created view is destroyed; views replaced after NO_FILL were
	 * destroyed when they were swapped out.
	 */
	public void destroy() {
        if (adView != null)
            adView.destroy();
	}

	final class MyAdListener implements AdListener {

		@Override
		public void onReceiveAd(Ad ad) {}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			if (errorCode == AdRequest.ErrorCode.NO_FILL) {
				// If ad size has only 1 object...
				if (mAdSizeList.size() <= 1)
					return;

				mGame.postToHandler(new Runnable() {
					@Override
					public void run() {
                        // The failed view is stopped, removed from its parent and destroyed before
                        // a new AdView is built with the next size.
                        adView.stopLoading();
                        ViewGroup currentParent = (ViewGroup) adView.getParent();
                        currentParent.removeView(adView);
                        adView.destroy();
                        // Advances cyclically through the list. With four sizes, index 3 wraps to
                        // 0, so after the smallest banner fails the widest is tried again.
                        mSizeIndex = (++mSizeIndex % mAdSizeList.size());
                        adSize = mAdSizeList.get(mSizeIndex);
                        start();
                    }
                });
			}
		}

		@Override
		public void onDismissScreen(Ad ad) {}

		@Override
		public void onLeaveApplication(Ad ad) {}

		@Override
		public void onPresentScreen(Ad ad) {}
	}
}
