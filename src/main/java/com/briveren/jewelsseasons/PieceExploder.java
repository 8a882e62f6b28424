/*
 * Tracks the explosion of marked pieces on a shared piece array. execute sets the state to
 * EXECITING. In update, each non-null marked piece overwrites done with its mExploded value, so
 * the last such piece in array order decides. The state only changes to DONE; if nothing
 * qualifies, it keeps its old value.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.entities.Drawable;
import com.briveren.engine.spritemodifiers.OnFinishedListener;

public class PieceExploder implements OnFinishedListener
{
	private Piece[] mBoard;
	public static final byte DONE = 1;	
	public static final byte EXECITING = 2;
	private byte mState;
	
	public PieceExploder(Piece[] pieceSet)
	{
		mBoard = pieceSet;
	}
	
	public byte update(long elapsedTime)
	{
		boolean done = false;
		
		for (Piece e : mBoard)
		{
			if (e == null) 
				continue;
			if (e.mMarkForEplode)
			{
				if (e.mExploded)
					done = true;
				else
					done = false;
			}
		}
		if (done)
			mState = DONE;
		
		return mState;
	}
	
	public void execute()
	{
		mState = EXECITING;
		
		for (Piece e : mBoard)
		{
			if (e == null)
				continue;
			if (e.mMarkForEplode)
			{
			}
		}

	}
	
	@Override
	public void onFinished(Drawable sprite)
	{
	}

}
