/*
 * Spins a sprite continuously while it is enabled.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.entities.DynamicObject;

public class LeafModifier extends SpriteModifier
{
	private boolean mExecute = true;	
	private final static long MAX_ANGLE = 1;
	
	public LeafModifier() {}

	public void execute()
	{
		mExecute = true;
	}
	
	@Override
	public void onUpdate(DynamicObject sprite, long elapsedTime)
	{
		if (mExecute){
			// Shifting right by 3 divides by 8, so 40 units rotate by 5, and under 8 units rotate
			// by nothing.
			sprite.rotate(MAX_ANGLE * (elapsedTime >> 3));
		}
	}
}
