/*
 * Linearly interpolates a sprite's uniform scale from a start value to an end value over a
 * duration on the engine clock. It keeps the sprite centred by offsetting it by half the lost
 * size. set() configures a pooled instance and revive() restarts it. On expiry the instance checks
 * itself into its pool and notifies the handler.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.handlers.AnimationHandler;

public class Grow extends SpriteModifier
{
	private long _startTime;
	private float _startScale;
	private float _endScale;
	private AnimationHandler _handler;
	private int _duration;
	private float scale;
	private long timeDiff;
	private float width, height, offsetX, offsetY;
	
	public void set(int time, float startScale, float endScale, AnimationHandler handler)
	{
		_handler = handler;
		_duration = time;
		_startTime = Engine.getTime();
		_startScale = startScale;
		_endScale = endScale;
		_expired = false;
	}
	
	public void revive()
	{
		super.revive();
		_startTime = Engine.getTime();
		_expired = false;
		timeDiff = 0;		
		scale = 0f;
		width = 0f; height = 0f; offsetX = 0f; offsetY = 0f;
	}
	
	@Override
	public void onUpdate(DynamicObject sprite, long elapsedTime)
	{
		if (_expired)
			return;

		timeDiff = Engine.getTime() - _startTime;
		// For example, start 0.5, end 1.0 and duration 200 give 0.75 after 100 elapsed units.
		scale = _startScale + (timeDiff / (float)_duration) * (_endScale - _startScale); 
		
		if(timeDiff > _duration)
		{			
			this.setExpired(true);
			if(_handler!=null)
			{
				_handler.finished(sprite);
			}
		}
		sprite.setScale(scale, scale);
		width = sprite.getWidth(); height = sprite.getHeight();
		// Splitting the size difference across both sides keeps the scaled sprite centred on its
		// unscaled box.
		offsetX = (width - sprite.getScaledWidth())/2;
		offsetY = (height - sprite.getScaledHeight())/2;				
		sprite.setOffset(offsetX, offsetY);
	}
	
	@Override
	public void setExpired(boolean expired) 
	{
		if(expired)
		{
			// The pool check-in happens before the flag is set.
			checkIn();
		}
		this._expired = true;
	}
}
