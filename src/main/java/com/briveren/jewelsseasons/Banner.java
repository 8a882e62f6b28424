/*
 * Drives a sprite through a three-phase banner animation. Until execute() sets the first state,
 * mState is -1 and onUpdate matches no case. Phase one places the sprite horizontally centred at
 * the bottom edge and sends it flying up to centre on mPosToStopY. Phase two waits mShowTime once
 * the sprite has arrived, then sends it off above the top. Phase three hides the sprite and marks
 * the modifier expired.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.spritemodifiers.SpriteModifier;

public class Banner extends SpriteModifier {
	public Banner(int posToStopY, int showTime) {
		mPosToStopY = posToStopY;
		mShowTime = showTime;
	}
	private static final byte STATE_1 = 1;
	private static final byte STATE_2 = 2;
	private static final byte STATE_3 = 3;
	
	private byte mState = -1;
	
	private long mTimer;
	
	private int mPosToStopY;
	
	private int mShowTime;
	
	@Override
	public void execute() {
		mState = STATE_1;
		_expired = false;
	}

	@Override
	public void onUpdate(DynamicObject sprite, final long elapsedTime) {
		if (_expired)
			return;
		
		switch (mState) {
		case STATE_1:
			// Centring uses a right shift as halving. For example, a width of 480 and a sprite 200
			// wide give x = 140.
			sprite.setXY(
					((Engine._fixedWidth - sprite.getScreenWidth()) >> 1),
					Engine._fixedHeight - 1);
			sprite.setVisible(true);
			sprite.setVelocity(700, 700);
			sprite.flyAt(
					((Engine._fixedWidth - sprite.getScreenWidth()) >> 1),
					mPosToStopY - (sprite.getScreenHeight() >> 1),
					false,
					true);
			mTimer = 0;
			mState = STATE_2;
			break;
			
		case STATE_2:
			if (sprite.isFlewIn()) {
				// Time accumulates only after arrival, so the flight up does not count toward the
				// show time.
				mTimer += elapsedTime;
				if (mTimer > mShowTime) {
					sprite.setVelocity(700, 700);
					sprite.flyAt(
							((Engine._fixedWidth - sprite.getScreenWidth()) >> 1),
							1 -  sprite.getHeight(),
							false,
							true);
					mState = STATE_3;
				}
			}
			break;
			
		case STATE_3:
			if (sprite.isFlewIn()) {
				sprite.setVisible(false);
				_expired = true;
			}
			break;
		}
	}
}
