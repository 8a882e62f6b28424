package com.briveren.engine.handlers;

import com.briveren.engine.entities.Sprite;

/**
 * This should be extended and the method collision(Sprite, Sprite) can be overridden. 
 * A collision happens when two dynamic objects have overlapping hit-areas, and calls collision(Sprite, Sprite) with those sprites.
 *
 */
public class CollisionHandler
{
	
	/*
	 * Called when two sprite-objects area overlaps.
	 */
	public void collision(Sprite s, Sprite t)
	{
	}

}
