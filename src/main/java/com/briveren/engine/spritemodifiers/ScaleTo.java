/*
 * Animates a drawable's X and Y scale linearly toward one target over a given time, driven from
 * onDraw. execute() arms the animation. The first armed draw captures the current scales and the
 * start time. Later draws interpolate and clamp at the target, and the draw after the target is
 * reached notifies the listener and disarms.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.Drawable;

import javax.microedition.khronos.opengles.GL10;

public class ScaleTo extends SpriteModifier
{
	private long _startTime;
	private float _startScaleX, _startScaleY;
	private float _targetScale;
	private float mOldScaleX, mOldScaleY, mNewScaleX, mNewScaleY;
	private OnFinishedListener _listener;
	private int _time;
	private boolean mExecute;
	
	public ScaleTo(int time, float targetScale)
	{
		this(time, targetScale, null);
	}
	
	public ScaleTo(int time, float targetScale, OnFinishedListener listener)
	{
		_listener = listener;
		_time = time;
		_targetScale = targetScale;
		// -1 marks that the start scales have not been captured yet.
		_startScaleX = -1f;
		_startTime = Engine._time;
	}
	
	public void setOnFinishedListener(OnFinishedListener listener){
		_listener = listener;
	}

	public void execute(){
		_startScaleX = -1f;
		mNewScaleX = -1f;
		mExecute = true;
	}
	
	@Override	
	public void onDraw(Drawable sprite, GL10 gl)
	{		
		if(mExecute)
		{
			// Equality is reliable because the clamps below assign _targetScale exactly.
			if(mNewScaleX == _targetScale)
			{
				if(_listener!=null)
				{
					_listener.onFinished(sprite);
				}
				mExecute = false;
			}
			else
			{
				if(_startScaleX == -1f)
				{
					mOldScaleX = sprite.getScaleX(); mOldScaleY = sprite.getScaleY();
					_startScaleX = mOldScaleX; _startScaleY = mOldScaleY;
					_startTime = Engine.getTime();
				}
				if(_startScaleX>_targetScale) //we are shrinking
				{
					// mOldScaleX equals _startScaleX here. Going from 2.0 to 1.0 over 400 units,
					// 100 units in gives 2.0 - 1.0 * 0.25 = 1.75.
					mNewScaleX = _startScaleX - 
					(mOldScaleX - _targetScale) *
					((float)(Engine.getTime() - _startTime) / (float)_time);
					
					mNewScaleY = _startScaleY -
					(mOldScaleY - _targetScale) *
					 ((float)(Engine.getTime() - _startTime) / (float)_time);
					if(mNewScaleX < _targetScale) // we passed the target, so set it
					{
						mNewScaleX = _targetScale; mNewScaleY = _targetScale;
					}	
				}
				else
				{
					mNewScaleX = _startScaleX +
					(_targetScale - mOldScaleX) *
					 ((float)(Engine.getTime() - _startTime) / (float)_time);
					
					mNewScaleY = _startScaleY +
					(_targetScale - mOldScaleY) *
					 ((float)(Engine.getTime() - _startTime) / (float)_time);
					if(mNewScaleX > _targetScale) { // we passed the target, so set it
						mNewScaleX = _targetScale; mNewScaleY = _targetScale;
					}	
				}
				// On a clamping draw the target scale is applied here, and the listener fires on
				// the following draw.
				sprite.setScale(mNewScaleX,mNewScaleY);
			}
		}		
	}
}
