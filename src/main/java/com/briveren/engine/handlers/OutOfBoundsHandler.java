package com.briveren.engine.handlers;

import com.briveren.engine.entities.Sprite;

public class OutOfBoundsHandler
{
	/**
     * Give control to scene and sprite to decide what happens when leaving game scene.
     */

    // Get default handler.
    public static OutOfBoundsHandler mDefaultHandler = new OutOfBoundsHandler()
    {
        @Override
        public void onOutOfBounds(Sprite sprite)
        {
            // Kill sprite if out of bounds, check so we don't check in twice if checked in in for example collision handler.
            if (!sprite.mCheckedIn)
            	sprite.kill();
        }
    };


    /**
     * The base does nothing, so a sprite leaving the scene stays alive unless a subclass acts.
     */
    public void onOutOfBounds(Sprite sprite)
    {

    }
}
