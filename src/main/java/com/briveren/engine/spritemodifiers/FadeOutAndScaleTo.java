package com.briveren.engine.spritemodifiers;

import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.handlers.BasicHandler;

public class FadeOutAndScaleTo extends SpriteModifier
{
	public static final byte STATE_SCALE_UP = 0;
	public static final byte STATE_NOOP = 1;
	public static final byte STATE_SCALE_DOWN = 2;
	private float mStartScale = 0f;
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
		mStartScale = 0f;
		mState = STATE_SCALE_UP;
		mExecute = true;
	}

	@Override
	public void onUpdate(DynamicObject text, long elapsedTime)
	{
		if (mExecute)
		{
			// The states run in this order: scale up, state 3 settles back to 1, STATE_NOOP holds
			// while drifting, then STATE_SCALE_DOWN shrinks and kills.
			switch (mState)
			{
				case STATE_SCALE_UP :
					// Growing from 0 past 1.5 at 0.0125 per time unit takes about 120 units.
					mStartScale += mScaleUpSpeed * elapsedTime;
					if (mStartScale > 1.5f)
					{
						mStartScale = 1.6f;
						text.setScale(mStartScale, mStartScale);
						mState = 3;
						mTime = 0l;
					}
					else
					{						
						// Only the X scale grows here. Both axes are set together once the value
						// passes 1.5.
						text.setScaleX(mStartScale);
					}
					break;

				case STATE_NOOP :					
					mTime += elapsedTime;
					// Hold for more than 800 units, then stop the upward drift set when this state
					// was entered.
					if (mTime > 800l)
					{
						text.setVelocity(0f, 0f);
						mState = STATE_SCALE_DOWN;
					}
					break;

				case STATE_SCALE_DOWN :
					// Shrinking from 1 to below 0.1 at 0.00625 per unit takes about 144 units.
					mStartScale -= mScaleDownSpeed * elapsedTime;
					if (mStartScale < 0.1f)
					{
						mStartScale = 0f;
						text.setScale(mStartScale, mStartScale);
						text.kill();
						mExecute = false;
					}
					else
					{
						text.setScale(mStartScale, mStartScale);
					}
					break;

				case 3 :
					mStartScale -= mScaleUpSpeed * elapsedTime;
					if (mStartScale < 1.1f)
					{						
						mStartScale = 1f;
						text.setScale(mStartScale, mStartScale);
						mState = STATE_NOOP;
						mTime = 0l;
						text.setVelocity(0f, -20f);
					}
					else
					{
						text.setScale(mStartScale, mStartScale);
					}
					break;
			}
		}
	}
}
