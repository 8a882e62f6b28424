/*
 * A message-box sprite that shows a title, an instruction text and a HudKeeper whose six counters
 * all show the target count. A Banner modifier with a 3000 value moves the sprite. start runs it,
 * and isDone reports when it has expired. Every updateMovement stacks the title, text and HUD
 * below the sprite's current screen y, so they follow the box as it moves. The box is added hidden
 * on layer 8.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;

import javax.microedition.khronos.opengles.GL10;

public class KeeperLevelTaskMessageBox extends Sprite
{
	private Banner mBannerMod;
	private int mBackgroundOffsetX;
	private int mBackgroundOffsetY;
	private int mBackgroundHalfWidth;
	private int mBackgroundHalfHeight;
	private Text mText;
	private Text mTextTitle;
	private final int mShiftY = 26;
	private HudKeeper mHudKeeper;
	private int mMsgBoxX;
	private int mMsgBoxY;
	/**
	 * This value is static, so every instance shares it. The constructor's text uses whatever
	 * value was set last.
	 */
	private static int mTargetCount = 99;

	public KeeperLevelTaskMessageBox(int posToStopY)
	{
		super(Game.getTexture("msg_background"));
		mBannerMod = new Banner(posToStopY, 3000); //3 sec
		addModifier(mBannerMod);

		//Title for this message box
		mTextTitle = new Text("LEVEL 1", Game.mInstance.mFontXm, (int) (this._x + mBackgroundHalfWidth), (int) (_y + 20), Text.ANCHOR_CENTER);
		mTextTitle.setColor(0.0f, 1.0f, 0.2f, 1.0f);

		mBackgroundHalfWidth = getScreenWidth() >> 1;
		mBackgroundHalfHeight = getScreenHeight() >> 1;
		mMsgBoxX = (int) (_x + mBackgroundOffsetX);
		mMsgBoxY = (int) (_y + getScreenHeight() - mBackgroundOffsetY);
		//Task message text
		mText = new Text(" YOU MUST COLLECT " + mTargetCount + " OF\n  EACH GEM TO PROCEED\n        TO NEXT LEVEL", Game.mInstance.mFontXmSmall,
				(int) (_x + mBackgroundHalfWidth), (int) (_y + 40), Text.ANCHOR_CENTER);

		int x = mMsgBoxX + 20;
		// The HUD starts three text lines below the box origin. updateMovement replaces this
		// position on every frame.
		int y = mMsgBoxY + (mText.mFont.mAscent + 6) * 3;
		mHudKeeper = new HudKeeper(x, y);

		setVisible(false);
		Engine.getInstance().addSprite(this, 8);
	}

	public void setTargetCount(int count)
	{
		mTargetCount = count;
		//Task message text
		mText.setText(" YOU MUST COLLECT " + mTargetCount + " OF\n  EACH GEM TO PROCEED\n        TO NEXT LEVEL");

		//Title for this message box
		mTextTitle.setText("LEVEL " + (mTargetCount - 2));
		// Every icon shows the target count.
		for (int i = 0; i < HudKeeper.MAX_ICONS; i++)
		{
			mHudKeeper.setValue(i, mTargetCount);
		}
	}

	public void setStyle(int style, Font titleFont, Texture backgroundTexture, float color[], float timpColor[])
	{
		mTextTitle.setFont(titleFont);
		// Switches the icons to another tile set; see HudKeeper.setStyle.
		mHudKeeper.setStyle(style);
	}

	public void start()
	{
		mBannerMod.execute();
	}

	public boolean isDone()
	{
		// True once the banner modifier has marked itself expired.
		return mBannerMod._expired;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		mText.setVisible(visible);
		mTextTitle.setVisible(visible);
		mHudKeeper.setVisible(visible);
	}

	@Override
	public void updateMovement(long elapsedTime)
	{
		super.updateMovement(elapsedTime);
		//Update other subobjects
		int y = getScreenY() + mShiftY;
		y += mTextTitle.getScreenHeight();
		mTextTitle.setXY((int) this._x + mBackgroundHalfWidth, y);
		y += (mTextTitle.getScreenHeight() + 14);
		mText.setXY((int) this._x + mBackgroundHalfWidth, y);
		y += mText.getHeight();
		// Subtraction binds tighter than the shift, so this is (fixedWidth - hudWidth) / 2. For
		// 480 and 220 it gives 130, which centers the HUD.
		int x = Engine._fixedWidth - mHudKeeper.getWidth() >> 1;
		y += 16;
		mHudKeeper.setXY(x, y);
	}

	@Override
	public void drawFrame(GL10 gl)
	{
		if (_visible == false)
		{
			return;
		}

		// The HUD is not drawn here, because HudKeeper draws through its own registered sprite.
		super.drawFrame(gl);
		mText.drawFrame(gl);
		mTextTitle.drawFrame(gl);
	}
}
