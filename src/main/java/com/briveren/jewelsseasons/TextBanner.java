package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Text;

/**
 * Text banner class defined as a sprite driven by a banner modifier.
 *
 */
public class TextBanner {
    private Banner mBannerMod;
    private Text mSprite;

    /**
     * Create banner
     * @param text text to display in banner
     * @param posToStopY Position on Y axis where banner will stop animation
     */
    public TextBanner(String text, int posToStopY)
    {
        // Created hidden and registered on layer 7 right away, so each instance adds one sprite to
        // the engine.
        mSprite = new Text(text, Game.mInstance.mFontXm, Text.ANCHOR_TOP_LEFT);
        mSprite.setVisible(false);
        mBannerMod = new Banner(posToStopY, 2000);
        mSprite.addModifier(mBannerMod);
        Engine.getInstance().addSprite(mSprite,7);
    }

    /**
     * Start animation
     */
    public void start()
    {
        mBannerMod.execute();
    }

    /**
     * Check if animation is over (modifier expired)
     * @return true if banner is inactive
     */
    public boolean isDone()
    {
        return mBannerMod._expired;
    }

    /**
     * Stop animation
     */
    public void forceDone()
    {
        // Makes isDone return true immediately, and hides the text.
        mBannerMod._expired = true;
        mSprite.setVisible(false);
    }
}
