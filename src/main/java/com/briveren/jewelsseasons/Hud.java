/*
 * Shows a score label and counter as text sprites on layer 6, hidden until setVisible(true).
 * addToScore() raises the target score. Each update() call steps the displayed total toward it by
 * 10 and redraws the counter. setStyle() applies fixed fonts and positions whatever style is
 * passed.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.TextureAtlas;

public class Hud {
	private static final int LAYER = 6;
	private Sprite mSpiteHud;
	private int mTotalScore = 0;
	private int mCurrentScore = 0;
	private Text mTextScoreLabel;
	private Text mTextScoreCounter;
	private int mSeasonStyle;
	
	public Hud(TextureAtlas textureAtlas, Font font) {
	    // The label uses the game's small font and the counter uses the passed font. These
	    // starting positions are replaced whenever setDefault runs.
	    mTextScoreLabel = new Text("SCORE",
                Game.mInstance.mFontXmSmall, 16, 118);
		
        mTextScoreCounter = new Text("0", font,
                (int) (10 + mTextScoreLabel.mWidth + 4), 50);

        Engine.getInstance().addSprite(mTextScoreLabel, LAYER);
        Engine.getInstance().addSprite(mTextScoreCounter, LAYER);
        
        setVisible(false);
	}

	public void setVisible(boolean state) {
		mTextScoreLabel.setVisible(state);
		mTextScoreCounter.setVisible(state);
	}

    public void addToScore(int reward) { mCurrentScore += reward; }

	public void update() {
		// Counts up in steps of 10, one step per call. For example, a target of 30 needs three
		// updates to show fully.
		if (mTotalScore < mCurrentScore) {
			mTotalScore += 10;
			mTextScoreCounter.setText("" + mTotalScore);
		}
	}

	public void setColor(float[] color) {
		mTextScoreLabel.setColor(color[0], color[1], color[2], color[3]);
    	mTextScoreCounter.setColor(color[0], color[1], color[2], color[3]);
	}
	
	public void setFont(Font font) {
	}

	/**
	 * The style argument is ignored; every call applies the default layout.
	 */
	public void setStyle(int style, Font font) {
		setDefault(font);
	}

	private void setDefault(Font font) {
		mTextScoreLabel.setFont(Game.mInstance.mFontXmSmall);
		mTextScoreCounter.setFont(Game.mInstance.mFontXm);
		int MARGIN = 14;
		// The label baseline sits 14 px plus the label ascent from the top. The counter sits a
		// further 8 px plus its own ascent below that.
		mTextScoreLabel.setXY(16, MARGIN + mTextScoreLabel.mFont.mAscent);
		mTextScoreCounter.setXY(16,  MARGIN + mTextScoreLabel.mFont.mAscent + 8 +
				mTextScoreCounter.mFont.mAscent);
	}

	/**
	 * Both totals are zeroed together, so the counter shows 0 immediately without counting down.
	 */
	public void resetScore() {
		mTotalScore = 0;
		mCurrentScore = 0;
		mTextScoreCounter.setText("0");
	}
}
