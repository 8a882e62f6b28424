/*
 * A board gem sprite. It carries a type, a color and flags that the board logic reads and writes.
 * explode starts the mScaleTo modifier. When that modifier finishes, onFinished hides the piece,
 * checks it in and nulls its slot in Board.mInstance.mPiece. A DynamicsHandler calls
 * pieceReachedTarget when a flight or fall ends, which plays the drop sound at most once per
 * flagged flight. revive clears the explosion state so the piece can be reused.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.entities.Drawable;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.handlers.DynamicsHandler;
import com.briveren.engine.render.Texture;
import com.briveren.engine.spritemodifiers.OnFinishedListener;
import com.briveren.engine.spritemodifiers.ScaleTo;

public class Piece extends Sprite implements OnFinishedListener
{
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	public static final byte TYPE_5 = 5;
	public static final byte TYPE_6 = 6;
	/**
	 * This piece is the listener, so when the scale finishes onFinished runs on this same piece.
	 */
	public ScaleTo mScaleTo = new ScaleTo(500, 0, this);
	/**
	 * Static, so every piece shares this one Resonate instance.
	 */
	public final static Resonate mResonate = new Resonate(500, 0.8f, 1.2f);
	public int mOldPlace; //My old place then SWAP Pieces
	public boolean mExploded;
	public boolean mMarkForEplode;
	public boolean mFalling;
	public boolean mUserSwap; //Swaped user's finger
	public boolean mDropSound;

  public byte mType;
  public float[] mColor;	      

	public Piece(Texture texture)
	{
		super(texture);
		addModifier(mScaleTo);
		mDynamicsHandler = new DynamicsHandler()
		{
			@Override
			public void reachedTarget()
			{
				pieceReachedTarget();
			}
		};
		setDynamicsHandler(mDynamicsHandler);
	}
	
	public void setType(byte type, float color[])
	{
		mType  = type;
		mColor = color;
		// Each season holds six tiles. Season 1 with type 3 gives tile 9, and season 0 with types
		// 1 to 6 gives tiles 1 to 6.
		setTileIndex(Game.mInstance.mSeason * 6 + type); //Tile set of the current season
	}
		
	public void resonate(boolean start)
	{
		if (start)
			addModifier(mResonate);
		else
		{
			removeModifier(mResonate);
			// Removing the modifier leaves the last scale it set, so the sprite is scaled back to
			// its normal aspect.
			scaleToRealAspect();
		}
	}

	public void fall()
	{
		fall(600, 600); //speedY, accelerationY
	}
	
	public void fall(int speedY, int accelerationY)
	{
		// Nothing in this class clears mFalling.
		mFalling = true;
		_velocityY = speedY;
		_accelerationY = accelerationY;
	}

	public byte mState;
	public final static byte STATE_NOOP = 1; //Piece standing
	public final static byte STATE_FLYING = 2; //Piece flew
	public final static byte STATE_SWAPING = 3; //The first Piece finish explode - start swap motion
	private int mIndex;
	private DynamicsHandler mDynamicsHandler;

	public void markForExplode(int index) 
	{
		// Only sets the flag. The scale-out begins when explode is called.
		mMarkForEplode = true;
	}
	
	@Override
	public void revive()
	{
		super.revive();
		mExploded = mMarkForEplode = false;
		mOldPlace = -1; //Not swap
		mState = STATE_NOOP;
	}
	
	public void explode(int index)
	{
		mState = STATE_SWAPING;
		// The index is kept so onFinished can clear the right board slot.
		mIndex = index;
		mScaleTo.execute();
	}

	public void kill(int index)
	{
		setVisible(false);
		checkIn();
		// Clearing the slot lets board code treat the cell as empty.
		Board.mInstance.mPiece[index] = null; //Nulled	
	}
	
	@Override
	public void onFinished(Drawable sprite)
	{
		kill(mIndex);
		mExploded = true;
	}

	@Override
	public void flyAt(float x, float y, boolean directly, boolean finalSpeed)
	{
		mState = STATE_FLYING;
		// Always passes false for directly, whatever the caller gave.
		super.flyAt(x, y, false, finalSpeed);
	}

	public void pieceReachedTarget()
	{
		switch (mState)
		{
		case STATE_FLYING:
			// The sound plays only when the piece was flying and the flag was set. Clearing the
			// flag stops a repeat until it is set again.
			if (mDropSound)
				Game.mInstance.playSound(4);
			mDropSound = false;
			break;
		}
		mState = STATE_NOOP; //Piece standing
	}
}
