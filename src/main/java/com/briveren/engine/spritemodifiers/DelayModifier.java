/*
 * Waits a delay on the engine clock, then hands the wrapped modifier to the sprite and expires
 * itself.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.DynamicObject;

public class DelayModifier extends SpriteModifier
{	
	private long timeout;
	private SpriteModifier spriteModifier;
	private long time;
	
	public DelayModifier(int delay, SpriteModifier spriteModifier)
	{
		this.spriteModifier = spriteModifier;
		time = delay;
		timeout = 0l;
	}
	
	@Override
	public void onUpdate(DynamicObject sprite, long elapsedTime) 
	{
		if (_expired)
			return;

		// The deadline is fixed on the first update, not at construction; e.g. delay 500 first
		// seen at time 1000 fires once the clock passes 1500.
		if(timeout==0)
		{
			timeout = Engine._time + time;
		}
		else
		{
			if(Engine._time > timeout)
			{
				this.setExpired(true);
				sprite.addModifier(spriteModifier);
			}
		}		
	}

}
