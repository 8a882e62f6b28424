/*
 * Runs a four-stage text effect once execute() is called. The text stretches horizontally past
 * 1.5, settles back to 1, drifts upward for 800 time units, then shrinks until it is killed. Each
 * stage advances by elapsedTime on every update.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.handlers.BasicHandler;

public class FadeOutAndScaleTo extends SpriteModifier
{
	public static final byte STATE_SCALE_UP = 0;
	public static final byte STATE_NOOP = 1;
	public static final byte STATE_SCALE_DOWN = 2;
	private float mScale = 0f;
	private float mScaleDownSpeed = 0.00625f;
	private float mScaleUpSpeed = 0.0125f;
	private byte mState = STATE_SCALE_UP;
	private long mTime;	

	public FadeOutAndScaleTo(int time, BasicHandler handler)
	{
		
	}

	@Override
	public void execute()
	{
		mScale = 0f;
		mState = STATE_SCALE_UP;
		mExecute = true;
	}

	@Override
	public void onUpdate(DynamicObject text, long elapsedTime)
	{
		if (mExecute)
		{
			switch (mState)
			{
				case STATE_SCALE_UP :
					// At 0.0125 per unit, scale passes 1.5 after about 120 units of elapsed time.
					mScale += mScaleUpSpeed * elapsedTime;
					if (mScale > 1.5f)
					{
						mScale = 1.6f;
						text.setScale(mScale, mScale);
						// State 3 is the settle-back stage that runs between scale-up and noop.
						mState = 3;
						mTime = 0l;
					}
					else
					{						
						// Only X grows in this stage, and both axes are set once it ends.
						text.setScaleX(mScale);
					}
					break;

				case STATE_NOOP :					
					mTime += elapsedTime;
					if (mTime > 800l)
					{
						text.setVelocity(0f, 0f);
						mState = STATE_SCALE_DOWN;
					}
					break;

				case STATE_SCALE_DOWN :
					mScale -= mScaleDownSpeed * elapsedTime;
					// At 0.00625 per unit, dropping from 1 to under 0.1 takes about 144 units.
					if (mScale < 0.1f)
					{
						mScale = 0f;
						text.setScale(mScale, mScale);
						text.kill();
						mExecute = false;
					}
					else
					{
						text.setScale(mScale, mScale);
					}
					break;

				case 3 :
					mScale -= mScaleUpSpeed * elapsedTime;
					if (mScale < 1.1f)
					{						
						mScale = 1f;
						text.setScale(mScale, mScale);
						mState = STATE_NOOP;
						mTime = 0l;
						// The upward drift starts here and is zeroed when the noop wait ends.
						text.setVelocity(0f, -20f);
					}
					else
					{
						text.setScale(mScale, mScale);
					}
					break;
			}
		}
	}
}
