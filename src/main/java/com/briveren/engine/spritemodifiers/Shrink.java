/*
 * Shrinks a sprite's uniform scale linearly from 1 to 0 over a time measured from construction,
 * keeping the sprite centred. It then expires and calls the optional handler.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.handlers.BasicHandler;

public class Shrink extends SpriteModifier
{
	private long _startTime;
	private BasicHandler _handler;
	private int _time;
	private float scale;
	private long timeDiff;
	private float width, height, offsetX, offsetY;
	
	public Shrink(int time)
	{
		this(time,null);		
	}
	
	public Shrink(int time, BasicHandler handler)
	{
		if(handler!=null)
		{
			_handler = handler;
		}		
		
		_time = time;
		_startTime = Engine.getTime();
	}
	
	@Override
	public void onUpdate(DynamicObject sprite, long elapsedTime)
	{
		if (_expired)
			return;

		timeDiff = Engine.getTime() - _startTime;
		// For example, time 300 with 150 elapsed gives scale 0.5, and the offsets below then come
		// to a quarter of the width and height.
		scale = 1f - timeDiff / (float)_time;
		
		if(scale <= 0f)
		{
			this.setExpired(true);
			if(_handler!=null)
			{
				_handler.onFinished();
			}
		}
		// On the final update the scale is still applied even when it is at or below zero.
		sprite.setScale(scale, scale);
		width = sprite.getWidth(); height = sprite.getHeight();
		offsetX = width/2 - (scale * (width/2));
		offsetY = height/2 - (scale * (height/2));				
		sprite.setOffset(offsetX, offsetY);
	}
}
