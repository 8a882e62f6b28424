/*
 * Revives pieces one at a time from the last index down to 0, one every 40 ms. Each piece goes
 * above the puzzle top in its column and falls at speed 1500 with acceleration 2000. update
 * returns false once all pieces are done.
 */
package com.briveren.jewelsseasons;

public class PieceThrower
{
	public static final long TIME_PERIOD = 40;
	private long mTimer;
	private int mIndex = -1;
	private Piece mBoard[];

	public PieceThrower(Piece board[])
	{
		mBoard = board;
	}
	
	public void start()
	{
		mIndex = mBoard.length - 1;
	}
	
	public boolean update(long elapsedTime)
	{
		if (mIndex < 0) 
			return false;
		
		mTimer += elapsedTime;
		if (mTimer > TIME_PERIOD)
		{
			// The leftover time is kept, so a 100 ms frame throws one piece and leaves 60 ms. The
			// next update then throws another one immediately.
			mTimer -= TIME_PERIOD; //Get the rest from timer
			
			mBoard[mIndex].revive();
			mBoard[mIndex].setXY((mIndex % Game.COLS) * Game.PIECE_W + Game.PUZZLE_X, Game.PUZZLE_Y - mBoard[mIndex].getScaledHeight());
			mBoard[mIndex].fall(1500, 2000);
			mIndex--;
		}
		
		return true;
	}
}
