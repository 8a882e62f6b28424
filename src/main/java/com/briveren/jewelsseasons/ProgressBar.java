/*
 * Draws a clipped bar sprite inside a cover sprite, with centered text, and animates the bar's
 * shown fill toward a target percentage. setProgress, increase and decrease change the target.
 * update, called with elapsed milliseconds, moves the visual progress toward that target and turns
 * it into a clip width using pixels per percent. The bar is created hidden, and update does
 * nothing while the cover is hidden.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Text;
import com.briveren.engine.entities.ClippingSprite;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;

public class ProgressBar {
	private int mX, mY;

	private Sprite mSpriteBarCover;
	private ClippingSprite mSpriteBar;

	/**
	 * Pixels per percent: the bar's scaled width divided by 100, so a 300-wide bar gives 3.
	 */
	private float mPercentStep;
	private float mVisualProgress;
	private float mRealProgress;

	private Text mText;

	private float mDiff, mSpeedInPercentages, mStep;

	public ProgressBar(int x, int y) {
		mX = x;
		mY = y;

		mSpriteBarCover = new Sprite(Game.getTexture("hw_barcover.png"));
		mSpriteBar = new ClippingSprite(Game.getTexture("xm_bar.png"));

		mSpriteBarCover.scaleToRealAspect();
		mSpriteBar.scaleToRealAspect();

		mSpriteBarCover.setXY(x, y);
		// Centers the bar inside the cover by offsetting it by half the size difference on each
		// axis.
		mSpriteBar.setXY((int) (mSpriteBarCover.getScaledWidth() - mSpriteBar.getScaledWidth()) / 2 + x,
				(int) (mSpriteBarCover.getScaledHeight() - mSpriteBar.getScaledHeight()) / 2 + y);

		mPercentStep = mSpriteBar.getScaledWidth() / 100f;
		Game.addSprite(mSpriteBar, 4);
		Game.addSprite(mSpriteBarCover, 3);

		mVisualProgress = 0;
		mRealProgress = 0;

		mText = new Text("00:60", Game.mInstance.mFontXmSmall, Text.ANCHOR_CENTER);
		mText.scaleToRealAspect();
		mText.setXY((int) (mX + mSpriteBarCover.getScaledWidth() / 2), (int) (mY + mSpriteBarCover.getScaledHeight() / 2));
		mText.revive();

		Game.addSprite(mText, 5);

		setVisible(false);
	}

	public void setTextVisible(boolean visible) {
		mText.setVisible(visible);
	}

	public void setText(char[] string) {
		mText.setText(string);
	}

	public void setStyle(Texture cover, Texture bar) {
		mSpriteBar.setTexture(bar);
		mSpriteBar.scaleToRealAspect();
		mSpriteBarCover.setTexture(cover);
		mSpriteBarCover.scaleToRealAspect();

		// Because shift binds looser than minus, this computes (fixed width - cover width) >> 1,
		// which centers the cover horizontally on the screen while keeping mY.
		mSpriteBarCover.setXY(Engine._fixedWidth - mSpriteBarCover.getScreenWidth() >> 1, mY);
		mSpriteBar.setXY(Engine._fixedWidth - mSpriteBar.getScreenWidth() >> 1, mY
				+ (mSpriteBarCover.getScreenHeight() - mSpriteBar.getScreenHeight() >> 1));

		// Recomputed because the new bar texture may have a different width.
		mPercentStep = mSpriteBar.getScaledWidth() / 100f;
	}

	public void update(long elapsedTime) {
		if (mSpriteBarCover.isVisible()) {
			mDiff = mRealProgress - mVisualProgress;
			// Snapping when within 0.01 ends the ever-slowing approach.
			if (Math.abs(mDiff) < 0.01f) {
				mVisualProgress = mRealProgress;
			} else {

				// speed is proportional to the remaining difference
				mSpeedInPercentages = (mDiff / 100) * 500;
				// With a gap of 20 the speed is 100 percent per second, so a 16 ms frame moves the
				// bar 1.6. The gap shrinks each frame, so the movement eases out.
				mStep = elapsedTime / 1000f * mSpeedInPercentages;

				mVisualProgress += mStep;
				if (mVisualProgress > 100) {
					mVisualProgress = 100;
				}
				if (mVisualProgress < 0) {
					mVisualProgress = 0;
				}
			}

			// Rounded up, so at 3 pixels per percent a progress of 33.4 clips at ceil(100.2) =
			// 101.
			mSpriteBar.mClipW = (int) Math.ceil(mPercentStep * mVisualProgress);
		}
	}

	/**
	 * pow is 10 to the power scale for scale of 1 or more, and a scale of 0 still gives 10. A
	 * fractional part of 0.5 or more rounds up, so round(2.46f, 1) gives 25 / 10 = 2.5.
	 */
	private static float round(float number, int scale) {
		int pow = 10;
		for (int i = 1; i < scale; i++)
			pow *= 10;
		float tmp = number * pow;
		return ((float) ((int) (tmp - (int) tmp >= 0.5f ? tmp + 1 : tmp))) / pow;
	}

	public void setVisible(boolean visible) {
		mSpriteBarCover.setVisible(visible);
		mSpriteBar.setVisible(visible);
		mText.setVisible(visible);
	}

	public void setProgress(int percent) {

		mRealProgress = percent;
	}

	/**
	 * Clears the clip width directly, so the bar empties at once without animating.
	 */
	public void reset() {
		mVisualProgress = 0;
		mRealProgress = 0;
		mSpriteBar.mClipW = 0;
	}

	public void increase(float percent) {
		mRealProgress += percent;
		if (mRealProgress > 100) {
			mRealProgress = 100;
		}
	}

	public void decrease(float percent) {
		mRealProgress -= percent;
		if (mRealProgress < 0) {
			mRealProgress = 0;
		}
	}

	public float getPixelsValue() {
		return mSpriteBar.mClipW;
	}

	public float getVisualProgress() {
		return mVisualProgress;
	}

	public boolean isFilled() {
		if (mVisualProgress >= 100) {
			return true;
		} else {
			return false;
		}
	}

	public float getRealValue() {
		return mRealProgress;
	}

	/**
	 * True once the animated fill has caught up with or passed the target.
	 */
	public boolean reachedRealValue() {
		return mRealProgress <= mVisualProgress;
	}
}
