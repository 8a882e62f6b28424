/*
 * Makes a sprite pulse in size on a repeating cycle: each update takes the time since construction
 * modulo the interval and maps it through a cosine to a scale between the minimum and maximum.
 */
package com.briveren.jewelsseasons;

import android.util.FloatMath;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.spritemodifiers.SpriteModifier;

public class Resonate extends SpriteModifier {

	private static final float FLOAT_PI = (float) Math.PI;
	public int interval;
	public long startTime;
	public long timeDiff;
	public float modifier;
	public float scaleX;
	public float scaleY;
	public float offx;
	public float offy;
	public float tw;
	public float minSizeX;
	public float maxSizeX; 
	public float minSizeY;
	public float maxSizeY;

	 

	public Resonate(int interval, float minSize, float maxSize) {
	 this.interval = interval;
	 this.minSizeX = minSize;
	 this.maxSizeX = maxSize;
	 // Vertical bounds are multiplied by real over fixed aspect, so they equal the horizontal ones
	 // only when both aspects match.
	 this.minSizeY = (minSize*Engine._realAspect/Engine._fixedAspect);
	 this.maxSizeY = (maxSize*Engine._realAspect/Engine._fixedAspect);
	 this.startTime = Engine._time;
	}
	 
	// Scales the sprite back and forth between min and max size with a cosine wave over each interval
	@Override
	public void onUpdate(DynamicObject sprite,  long duration) {
		// Interval must be nonzero, or this modulo throws ArithmeticException.
		this.timeDiff = (Engine._time - this.startTime) % this.interval;
		this.modifier = (float)(this.timeDiff)/(float)(this.interval);
		
		// Cosine starts at 1, so phase 0 gives maxSize; at half the interval cos(pi) is -1, giving
		// minSize.
		this.scaleX = ((FloatMath.cos(this.modifier*(FLOAT_PI)*2f)+1f)/2f)*(this.maxSizeX - this.minSizeX);
		this.scaleX = this.minSizeX + this.scaleX;
		
		this.scaleY = ((FloatMath.cos(this.modifier*(FLOAT_PI)*2f)+1f)/2f)*(this.maxSizeY - this.minSizeY);
		this.scaleY = this.minSizeY + this.scaleY;
		
		sprite.setScale(this.scaleX, this.scaleY);
	}



}
