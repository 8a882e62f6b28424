/*
 * Shows a row of six gem icons, each with a number centered under it, and keeps one int counter
 * per icon. The constructor lays the icons out left to right and registers a transparent sprite on
 * layer 8. That sprite's drawFrame calls draw, so the engine paints all icons and texts through
 * it. Counters change only through increase, setValue and reset, and each of these rewrites the
 * matching text. The cursor field is loop state that every method reuses.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;

import javax.microedition.khronos.opengles.GL10;

public class HudKeeper
{
	public static final int MAX_ICONS = 6;
	public static final int SPAN = 8;
	private byte LAYER = 8;
	public int mX;
	public int mY;
	private Sprite mIcon[];
	private Text mText[];
	private int mKeeperCounter[];
	private int shift;
	private int cursor;
	private int mIconWith;
	private int mIconHeight;
	public int mWidth = 0;
	public int mHeight = 0;
	private Sprite mBackground;

	public HudKeeper(int x, int y)
	{
		mX = x;
		mY = y;
		Texture texturePills = Game.getTexture("gems");
		mIcon = new Sprite[MAX_ICONS];
		mText = new Text[MAX_ICONS];
		mKeeperCounter = new int[MAX_ICONS];
		shift = 0;
		// Each step moves shift by the scaled icon width plus SPAN. With a scaled width of 30,
		// icons start at x, x+38, x+76 and so on, using tiles 1 to 6.
		for (cursor = 0; cursor < MAX_ICONS; cursor++)
		{
			mIcon[cursor] = new Sprite(shift + x, y, texturePills);
			mIcon[cursor].setTileIndex(cursor + 1);
			mIcon[cursor].setScale(0.6f, 0.6f);
			mText[cursor] = new Text("99", Game.mInstance.mFontXmSmall, (int) (shift + x + mIcon[cursor].getScaledWidth() / 2), (int) (y + mIcon[cursor].getScaledHeight() + Game.mInstance.mFontXmSmall.mAscent - Game.mInstance.mFontXmSmall.mAscent / 3), Text.ANCHOR_CENTER);
			shift = (int) (shift + (mIcon[cursor].getScaledWidth() + SPAN));
		}
		mIconWith = (int) mIcon[0].getScaledWidth();
		mIconHeight = (int) mIcon[0].getScaledHeight();
		// The row holds six icons and five gaps, because no gap follows the last icon. With a
		// width of 30 that is 180 + 40 = 220.
		mWidth = mIconWith * MAX_ICONS + SPAN * 5;
		//Icon height plus text height and half a text height below it
		mHeight = mIconHeight + Game.mInstance.mFontXmSmall.mAscent + Game.mInstance.mFontXmSmall.mAscent / 2;

		//Transparent sprite that renders the icons and texts
		mBackground = new Sprite(x, y, 10.0f, 10.0f)
		{
			@Override
			public void drawFrame(GL10 gl)
			{
				HudKeeper.this.draw(gl);
			}

			// A no-op movement update, so this sprite only moves when setXY or the constructor
			// places it.
			@Override
			public void updateMovement(long elapsedTime)
			{
			}
		};
		mBackground.setColor(0.0f, 0.0f, 0.0f, 0.0f);
		// The row starts hidden, so callers must call setVisible(true) to show it.
		setVisible(false);

		Engine.getInstance().addSprite(mBackground, LAYER);
	}

	void setXY(int x, int y)
	{
		shift = 0;
		for (cursor = 0; cursor < MAX_ICONS; cursor++)
		{
			mIcon[cursor].setXY(shift + x, y);
			// Each text is centered on its icon, at half the width, and sits below it at two
			// thirds of the text height. A height of 12 gives y + iconHeight + 8.
			mText[cursor].setXY(shift + x + (mIconWith >> 1), (int) (mIconHeight + y + mText[cursor].getHeight() - mText[cursor].getHeight() / 3));
			shift += (mIconWith + SPAN);
		}
	}

	int getWidth()
	{
		return mWidth;
	}
	
	int getHeight()
	{
		return mHeight;
	}

	/**
	 * Style 0 maps to tiles 1–6, style 1 to 7–12 and style 2 to 13–18. Any other value keeps base
	 * 1.
	 */
	void setStyle(int style)
	{
		int tileBase;

		if (style == 1)
			tileBase = MAX_ICONS + 1;
		else
			tileBase = 1;
		
		switch (style)
		{
		case 0:
			tileBase = 1;
			break;
		case 1:
			tileBase = 7;
			break;
		case 2:
			tileBase = 13;
			break;
		default:
			break;
		}

		for (cursor = 0; cursor < mIcon.length; cursor++)
			mIcon[cursor].setTileIndex(cursor + tileBase);
	}

	/**
	 * The index must be 0 to MAX_ICONS-1, or the array access throws.
	 */
	void increase(int index, int value)
	{
		mKeeperCounter[index] += value;
		mText[index].setText("" + mKeeperCounter[index]);
	}

	void setValue(int index, int value)
	{
		mKeeperCounter[index] = value;
		mText[index].setText("" + mKeeperCounter[index]);
	}

	int getValue(int index)
	{
		return mKeeperCounter[index];
	}

	void setVisible(boolean visible)
	{
		mBackground.setVisible(visible);
		for (cursor = 0; cursor < MAX_ICONS; cursor++)
		{
			mIcon[cursor].setVisible(visible);
			mText[cursor].setVisible(visible);
		}
	}

	void reset()
	{
		for (int index = 0; index < mIcon.length; index++)
		{
			mText[index].setText("0");
			mKeeperCounter[index] = 0;
		}
	}

	/**
	 * Paints icon then text for each slot, so every number is drawn over its icon.
	 */
	void draw(GL10 gl)
	{
		for (cursor = 0; cursor < MAX_ICONS; cursor++)
		{
			mIcon[cursor].drawFrame(gl);
			mText[cursor].drawFrame(gl);
		}
	}
}
