/*
 * Animates a grid of pieces stored row-major in a flat array, with geometry taken from
 * Board.mInstance. start() arms the throw phase, and update() is then called every frame and
 * returns the current state. In the throw phase, one piece every 50 ms is placed above the top row
 * and flown into its cell, from the last index backward. Once every piece is thrown, the update
 * phase begins. Each frame it refills empty top-row cells with random pills, moves resting pieces
 * down into empty cells below them, and flies them to their cells.
 */
package com.briveren.jewelsseasons;

public class BoardManager {

	static final byte STATE_INITIAL = 0;
	static final byte STATE_UPDATE = 1;

	long mTime = 0;
	int mThrowCounter = -1;
	byte mState = STATE_INITIAL;

	private Piece[] mBoard;
	private int mCols;
	private int mRows;

	public BoardManager(Piece[] board, int cols, int rows) {
		mBoard = board;
		mCols = cols;
		mRows = rows;
	}
	
	void start() {
		// Counting down from the last index means the bottom-right piece is thrown first.
		mThrowCounter = mBoard.length - 1;
		mState = STATE_INITIAL;
	}
	
	byte update(long elapsedTime) {
		switch (mState) {
		case STATE_INITIAL:
			throwPieces(elapsedTime);
			break;

		case STATE_UPDATE:
			updatePieces(elapsedTime);
			break;
		}
		return mState;
	}

	private void throwPieces(long elapsedTime) {
		if (mThrowCounter < 0) {
			mState = STATE_UPDATE;
			return;
		}
		
        // mTime starts at 0, so with a positive elapsed time the first piece is thrown on the
        // first call.
        mTime -= elapsedTime;
        if (mTime < 0) {
        	// The column is the index modulo the column count. For example, with 8 columns, index
        	// 19 is column 3.
        	int x = (mThrowCounter % mCols);

            mBoard[mThrowCounter].setXY(
            		Board.mInstance.mCellW * x + Board.mInstance.mPosX,
            		Board.mInstance.mPosY - Board.mInstance.mCellH
            );
            mBoard[mThrowCounter].setVisible(true);
            
            mBoard[mThrowCounter].setVelocity(1000, 1000);
            mBoard[mThrowCounter].flyAt(
            		Board.mInstance.getXbyPos(mThrowCounter),
            		Board.mInstance.getYbyPos(mThrowCounter),
            		false, true);
            mBoard[mThrowCounter].mState = Piece.STATE_FLYING;
            mBoard[mThrowCounter].mDropSound = true;
            mTime = 50;

            --mThrowCounter;
        }
	}

	/**
	 * Walks down a column in steps of mCols, starting at currentIndex itself, and returns the
	 * first occupied index, or -1 if the column below is empty.
	 */
	public int getNextPieceIndex(int currentIndex) {
		int index = currentIndex;
		while (index < mBoard.length) {
			if (mBoard[index] != null)
				return index;
			index += mCols;
		}
		index = -1;
		return index;
	}
	
	private void updatePieces(long elapsedTime) {
    	// Drop logic
    	for (int i = 0 ; i < mCols ; i++) {
    			// Because i < mCols here, x always equals i.
    			int x = (i % mCols);
            	
                if (mBoard[i] == null) {
                	// If nothing lies below in this column, a pill is spawned at once. Otherwise
                	// one is spawned only when the nearest piece below has fallen at least to the
                	// next row's y, leaving room.
                	if (getNextPieceIndex(i) < 0) {
                		mBoard[i] = Board.mInstance.getNewRandomPill();
                		mBoard[i].setXY(Board.mInstance.mCellW * x + Board.mInstance.mPosX,
								Board.mInstance.mPosY - Board.mInstance.mCellH);
                        mBoard[i].mState = Piece.STATE_NOOP;
                        mBoard[i].mDropSound = true;
                	}
                	else if (mBoard[getNextPieceIndex(i)].getY() >=
                			Board.mInstance.getYbyPos(i + mCols)) {
                		mBoard[i] = Board.mInstance.getNewRandomPill();
                		mBoard[i].setXY(Board.mInstance.mCellW * x + Board.mInstance.mPosX,
								Board.mInstance.mPosY - Board.mInstance.mCellH);
                        mBoard[i].mState = Piece.STATE_NOOP;
                        mBoard[i].mDropSound = true;
                	}
                }
    	}
    	
    	// Propagate pieces
    	for (int i = mBoard.length - 1 ; i > -1 ; i--) {
    		// The search includes i itself, so the null check below ensures preIndex lies strictly
    		// above i.
    		int preIndex = getPrevPieceIndex(i);
    		
    		if (mBoard[i] == null && preIndex > -1 && 
    				mBoard[preIndex].mState == Piece.STATE_NOOP) {
    			mBoard[i] = mBoard[preIndex];
    			mBoard[preIndex] = null;
    		}
    		if (mBoard[i] != null) {
	    		switch (mBoard[i].mState) {
				case Piece.STATE_NOOP:
					// A resting piece that is not exactly at its cell's coordinates is flown there
					// at speed 500.
					if (mBoard[i].getY() != Board.mInstance.getYbyPos(i)
							|| mBoard[i].getX() != 
									Board.mInstance.getXbyPos(i)) {
						mBoard[i].setVelocity(500, 500);
						mBoard[i].flyAt(Board.mInstance.getXbyPos(i),
								Board.mInstance.getYbyPos(i), false, true);
					}
					break;
				}
    		}
    	}
    }

    public int getPrevPieceIndex(int currentIndex) {
        int index = currentIndex;
        while (index > -1) {
            if (mBoard[index] != null) {
            	return index;
        	}
            index -= mCols;
        }
        index = -1;
        return index;
    }
    
    /**
     * Returns the index one row up, or -1 for a top-row cell.
     */
    int getPreIndex(int currentIndex) {
		return ((currentIndex - mCols) < 0) ? -1 : (currentIndex - mCols) ;
	}

}
