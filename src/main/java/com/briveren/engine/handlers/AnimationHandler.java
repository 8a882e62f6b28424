package com.briveren.engine.handlers;

import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.entities.Sprite;

/**
 * Callbacks for sprite animation events. The base methods do nothing.
 */
public class AnimationHandler
{
    public static AnimationHandler mDefaultHandler = new AnimationHandler()
    {
        @Override
        public void finished(Sprite sprite)
        {
        	// Kill actor and it's sprites if there is one, else just kill the sprite.
        	if (sprite._parentActor != null && sprite._parentActor._dead == false)
        		sprite._parentActor.kill();
        	else if (!sprite.mCheckedIn)	// Check so we don't check in twice if checked in in for example collision handler.
        		sprite.kill();
        }
    };

    /**
     * Hides the sprite when the animation ends, without killing it.
     */
    public static AnimationHandler mHideSprite = new AnimationHandler()
    {
        @Override
        public void finished(Sprite sprite)
        {
        	sprite.setVisible(false);
        }
    };

    public void endOfLoop(int mLoopsLeft)
    {

    }

    public void onTileIndexChanged(int newTileIndex, Sprite sprite)
    {

    }

    public void finished(Sprite sprite)
    {

    }
    
    
    public void finished(DynamicObject object)
    {
    	// Objects that are not Sprites are ignored.
    	if (object instanceof Sprite)
    	{
    		finished((Sprite) object);
    	}
    }
}
