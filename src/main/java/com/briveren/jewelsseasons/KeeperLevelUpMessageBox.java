/*
 * A five-state box. It flies a background sprite up from below the screen to the center, waits
 * 5000 ms, flies it off the top, then hides. The anonymous background forwards drawFrame to draw
 * and updateMovement to updateMove, so the two texts and the HudKeeper move and paint with it.
 * Only the background is registered, on layer 8. Callers call start, then call update every frame
 * until it returns STATE_4 or isDone is true.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;

import javax.microedition.khronos.opengles.GL10;

public class KeeperLevelUpMessageBox
{
	public final static byte STATE_0 = 0; //nothing
	public final static byte STATE_1 = 1; //DeployMsgBox
	public final static byte STATE_2 = 2; //RunningMsgBox
	public final static byte STATE_3 = 3; //HideMsgBox
	public final static byte STATE_4 = 4; //Done
	/**
	 * Holds one of STATE_0 to STATE_4. It moves forward only inside update.
	 */
	private byte mState = STATE_0;
	private long mTimer;
	int mShiftY = 10;
	private Sprite mBackground;
	private Text mTextBonus;
	private Text mTextBonusScore;
	private HudKeeper mHudKeeper;
	private int mTargetCount;

	public KeeperLevelUpMessageBox(Texture logo, Texture background, int posToStopY)
	{
		mBackground = new Sprite(background)
		{
			@Override
			public void drawFrame(GL10 gl)
			{
				super.drawFrame(gl);
				KeeperLevelUpMessageBox.this.draw(gl);
			}

			@Override
			public void updateMovement(long elapsedTime)
			{
				super.updateMovement(elapsedTime);
				//Update other subobjects
				KeeperLevelUpMessageBox.this.updateMove(elapsedTime);
			}
		};
		//Title for this message box BONUS
		mTextBonus = new Text("BONUS", Game.mInstance.mFontXmSmall, (int) (mBackground._x + 20), (int) (mBackground._y + mBackground.getScaledHeight() + 20), Text.ANCHOR_CENTER);

		//Set score BONUS
		mTextBonusScore = new Text("BONUS", Game.mInstance.mFontXm, (int) (mBackground._x + 20), (int) (mBackground._y + mBackground.getScaledHeight() + 20), Text.ANCHOR_CENTER);

		mHudKeeper = new HudKeeper(10, 10);
		// This placement is temporary, because updateMove repositions the HUD on each movement
		// tick.
		mHudKeeper.setXY((Engine._fixedHalfWidth - mHudKeeper.getWidth()) >> 1, Engine._fixedHalfHeight);
		mHudKeeper.setVisible(false);
		setVisible(false);

		Engine.getInstance().addSprite(mBackground, 8);
	}

	void setVisible(boolean visible)
	{
		mBackground.setVisible(visible);
		mHudKeeper.setVisible(visible);
		mTextBonus.setVisible(visible);
		mTextBonusScore.setVisible(visible);
	}

	public void start()
	{
		// Only arms the box. The sprite is placed and launched on the next update call.
		mState = KeeperLevelUpMessageBox.STATE_1;
	}

	public boolean isDone()
	{
		return (mState == STATE_4);
	}

	public void setTargetCount(int count)
	{
		mTargetCount = count;
	}

	public void setStyle(int style, Font titleFont, Texture logo, Texture backgroundTexture)
	{
		mBackground.setTexture(backgroundTexture);
		mTextBonusScore.setFont(titleFont);
		mHudKeeper.setStyle(style);
	}

	private void setXY(int x, int y)
	{
		mBackground.setXY(x, y);
		mHudKeeper.setXY((mBackground.getScreenWidth() - mHudKeeper.getWidth()) >> 1, y);
	}

	byte update(long elapsedTime)
	{
		switch (mState)
		{
			case STATE_1:
				// Centers the box horizontally with its top at the bottom edge, so it starts just
				// off screen. A 400-wide box on a 480 screen gets x = 40.
				setXY((Engine._fixedWidth - mBackground.getScreenWidth()) >> 1, Engine._fixedHeight);
				setVisible(true);
				mBackground.setVelocityY(-700);
				// Targets the vertical center, (height - boxHeight) >> 1, moving at -700 on the y
				// axis, which is upward.
				mBackground.flyAt((Engine._fixedWidth - mBackground.getScreenWidth()) >> 1, (Engine._fixedHeight
						- mBackground.getScreenHeight()) >> 1, false, true);
				mTimer = 0;
				mState = KeeperLevelUpMessageBox.STATE_2;
				break;

			case STATE_2:
				// The timer only counts after the box has arrived, so the 5000 ms wait does not
				// include the flight time.
				if (mBackground.isFlewIn())
				{
					mTimer += elapsedTime;
					if (mTimer > 5000)
					{
						mBackground.setVelocityY(-700);
						// A target y of minus the box height puts its bottom edge at the top of
						// the screen, fully out of view.
						mBackground.flyAt((Engine._fixedWidth - mBackground.getScreenWidth()) >> 1, 0
								- mBackground.getScreenHeight(), false, true);
						mState = KeeperLevelUpMessageBox.STATE_3;
					}
				}
				break;

			case STATE_3:
				// The first arrival after STATE_3 is the exit, so the box is hidden and the
				// machine parks in STATE_4.
				if (mBackground.isFlewIn())
				{
					mState = KeeperLevelUpMessageBox.STATE_4;
					setVisible(false);
				}
				break;

			case STATE_4:
				//Stop and wait
				break;
		}

		// Returning the state lets a caller follow progress without calling isDone.
		return mState;
	}

	/**
	 * Stacks the pieces from the background's current screen y. BONUS goes one line down. The
	 * score text comes next. The HUD sits two score-text heights lower, centered across the full
	 * screen width.
	 */
	void updateMove(long elapsedTime)
	{
		int y = mBackground.getScreenY();
		mTextBonus.setXY(Engine._fixedHalfWidth, y + mTextBonus.getHeight());
		y += mTextBonus.getHeight();
		
		mTextBonusScore.setXY(Engine._fixedHalfWidth, y + mTextBonusScore.getScreenHeight());
		y += (mTextBonusScore.getScreenHeight() * 2);
		mHudKeeper.setXY((Engine._fixedWidth - mHudKeeper.mWidth) >> 1, y);
	}

	void draw(GL10 gl)
	{
		mTextBonus.drawFrame(gl);
		mTextBonusScore.drawFrame(gl);
		mHudKeeper.draw(gl);
	}
}
