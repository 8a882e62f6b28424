/*
 * Adds nothing to the base modifier's empty hooks and does not store the given sprite.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.entities.Sprite;

public class Sequence extends SpriteModifier
{
	public Sequence(Sprite sprite)
	{
		
	}
	
}
