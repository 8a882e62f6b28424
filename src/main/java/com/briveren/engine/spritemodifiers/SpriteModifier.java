/*
 * Base class for per-sprite effects, with empty execute, update, draw and stop hooks plus pool
 * recycling. Expiring a modifier checks it into its pool once, and revive() makes it eligible for
 * check-in again.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.entities.Drawable;
import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.entities.ObjectPool;

import javax.microedition.khronos.opengles.GL10;

public class SpriteModifier
{
	public boolean mExecute;
	
	// recycle code 
	private ObjectPool<SpriteModifier> mObjectPool;
	public void setExpired(boolean expired)
	{
		this._expired = expired;
		if(_expired)
		{
			checkIn();
		}
	}	
	public boolean _expired;
	public boolean mCheckedIn;
	
	public void execute() {}
	public void onUpdate(DynamicObject sprite,long elapsedTime) {}
	public void onDraw(Drawable sprite, GL10 gl) {}
	public void onStop() {}

	// recycle code
	public void stop(){
		
	}
	public void revive(){		
		mCheckedIn = false;
	}
	public void setPool(ObjectPool<SpriteModifier> poolSpriteModifier){
		this.mObjectPool = poolSpriteModifier;
	}
	public void checkIn()
	{		
		// This flag prevents the same instance from being checked in twice, and only revive()
		// clears it.
		if(!mCheckedIn)
		{	
			mCheckedIn = true;
			// When no pool has been set, check-in only marks the flag.
			if(mObjectPool!=null)
			{
				mObjectPool.checkIn(this);
			}			
		}		
	}
}
