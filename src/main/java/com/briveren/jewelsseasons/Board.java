/*
 * Runs a match-three board: a flat row-major array of Piece objects, a per-frame state machine,
 * touch and swipe input, scoring and the progress bar for each game mode. start resets the score,
 * sets up the progress bar and HUD for the chosen mode, and enters a state through setState, which
 * runs that state's entry actions (fill, kill pieces, start a banner). update then polls the
 * BoardManager, banners and progress bar each frame to move between states. Touch input flows
 * onTouchDown → selectPiece or onTouch → onSwipe, both ending in checkAndSwap → swap. The piece
 * array is shared with BoardManager, and results go to Game's static score, level and play-time
 * fields.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Text;
import com.briveren.engine.entities.ObjectPool;
import com.briveren.engine.entities.ParticleFx;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureAtlas;
import com.briveren.engine.util.DeviceProperty;

import java.util.Random;

public class Board
{

	/**
	 * Direction codes that onSwipe turns into a neighbour index: ±1 for left/right, ±mCols for
	 * up/down.
	 */
	private static final byte	SWIPE_DIRRECTION_LEFT	= 1;
	private static final byte	SWIPE_DIRRECTION_RIGHT	= 2;
	private static final byte	SWIPE_DIRRECTION_UP		= 3;
	private static final byte	SWIPE_DIRRECTION_DOWN	= 4;

	public static final boolean	TEST				= true;
	/**
	 * Points at the most recently constructed Board; the constructor overwrites it.
	 */
	public static Board			mInstance;
	private static final Random	mRandom				= new Random();
	/**
	 * Quick-mode round length in milliseconds; 90000 ms is the 1:30 that start writes on the
	 * progress bar.
	 */
	public static final int GAME_MODE_QUICK_TIME = 90000;
	
	/**
	 * Row-major grid: index = col + row * mCols. A null slot is an empty cell, and this same array
	 * is handed to BoardManager.
	 */
	Piece[]						mPiece;
	// Offsets as {col, row} pairs: the first pair gives the reference type, the remaining
	// MUST_HAVE pairs must match it and at least one NEED_ONE pair must match it too
	private static final int[]	PATTERN_1_MUST_HAVE	= new int[] { 1, 0, 2, 0 };
	/**
	 * Pattern 1 at (c,r): the reference is (c+1,r), (c+2,r) must match it, and one of (c-1,r),
	 * (c,r-1), (c,r+1) must also match. Moving that piece into (c,r) would complete three in a
	 * row.
	 */
	private static final int[]	PATTERN_1_NEED_ONE	= new int[] { -1, 0, 0, -1, 0, 1 };
	private static final int[]	PATTERN_2_MUST_HAVE	= new int[] { -1, 0, -2, 0 };
	private static final int[]	PATTERN_2_NEED_ONE	= new int[] { 1, 0, 0, -1, 0, 1 };
	private static final int[]	PATTERN_3_MUST_HAVE	= new int[] { 0, 1, 0, 2 };
	private static final int[]	PATTERN_3_NEED_ONE	= new int[] { 0, -1, -1, 0, 1, 0 };
	private static final int[]	PATTERN_4_MUST_HAVE	= new int[] { 0, -1, 0, -2 };
	private static final int[]	PATTERN_4_NEED_ONE	= new int[] { 0, 1, -1, 0, 1, 0 };
	/**
	 * Gap patterns: the reference is (c-1,r) and (c+1,r) must match it. A matching piece at
	 * (c,r-1) or (c,r+1) could drop into the middle cell.
	 */
	private static final int[]	PATTERN_5_MUST_HAVE	= new int[] { -1, 0, 1, 0 };
	private static final int[]	PATTERN_5_NEED_ONE	= new int[] { 0, -1, 0, 1 };
	private static final int[]	PATTERN_6_MUST_HAVE	= new int[] { 0, -1, 0, 1 };
	private static final int[]	PATTERN_6_NEED_ONE	= new int[] { -1, 0, 1, 0 };

	/**
	 * Scratch run buffer: slot 0 holds the run length and slots 1..n hold the run's indices. With
	 * max(cols, rows)+1 slots it fits the longest possible run plus the count.
	 */
	private int[]				mTmpSequenceList;
	protected int				mPosX;
	protected int				mPosY;
	private int					mCols;
	private int					mRows;
	protected int				mCellW;
	protected int				mCellH;
	private ObjectPool<Sprite>	mPiecePool;
	private ProgressBar			mProgressBar;
	private Text				mTextLevel;
	private TextBanner			mBannerLevelUp;
	private TextBanner			mBannerNoMoreMoves;
	private TextBanner			mBannerTimeUp;
	private KeeperLevelTaskMessageBox mKeeperTaskMsgBox;
	private BoardManager		mBoardManager;
	public HudKeeper mHudKeeper;
	private ObjectPool<ParticleFx>	mParticlesPool;

	// gameplay stuff
	private final byte			STATE_NOOP				= 0;
	/**
	 * State codes read by update; setState runs the entry action for each.
	 */
	private final byte			STATE_MAIN				= 1;
	private final byte			STATE_LEVEL_UP			= 2;
	private final byte			STATE_KEEPER_TASK_MSG	= 4;
	private final byte			STATE_END_GAME			= 5;
	private final byte			STATE_RELOAD			= 6;
	private final byte			STATE_TIME_UP			= 7;
	private byte				mState;
	/**
	 * Keeper mode: every HUD counter must reach this value to level up. It starts at 3 and rises
	 * by one per keeper level.
	 */
	int mKeeperThreshold = 3;
	private int					mTotalScore;
	/**
	 * Flat bonus added to every reward; levelUp raises it by 10.
	 */
	private int					levelBonu;
	/**
	 * Multiplies run points. It rises by one per run scored and is reset to 1 by each accepted
	 * swap and by levelUp.
	 */
	private int					mComboMultiplier	= 1;
	private int					mLevelScore;
	/**
	 * start sets this to 1000, so the initializer only applies before start is first called.
	 */
	private int					mScoreThreshold		= 2000;						// score needed to level up
	private Game				mGame;
	private float				decreaseValue;

	  private Piece mSellectedPiece;
	  private Sprite [] mBackground;
	  private float [] colorShadow = {0, 0, 0, 0.5f};
	
	  private int mTouchDownX;
	  private int mTouchDownY;
	  /**
	   * Set once a drag has produced a swipe, so a single drag triggers at most one swap until the
	   * next touch down or up.
	   */
	  private boolean mTouchSwipeDone;
	  /**
	   * Drag distance in pixels that counts as a swipe on either axis.
	   */
	  private static final int SWIPE_LENGHT = 32;

	  /**
	   * Remaining quick-mode time in milliseconds, used only for the mm:ss text.
	   */
	  private long mQuickGameModeTimer;

	public Board(int x, int y, int cols, int rows, int cellW, int cellH, TextureAtlas ta, Game game)
	{
		mInstance = this;
		mGame = game;
		mPiece = new Piece[cols * rows];
		// Sized for the longest run, a full column or row, plus the count slot.
		mTmpSequenceList = new int[Math.max(cols, rows) + 1];
		// On wider-aspect screens the board's top is pulled up to half the given y plus 12.
		if (DeviceProperty.mScreenAspect >= 0.75)
			y = (y / 2) + 12;
		mPosX = x;
		mPosY = y;
		mCols = cols;
		mRows = rows;
		mCellW = cellW;
		// Cell height is stretched by the real/fixed aspect ratio: a cellH of 64 with a ratio of
		// 1.25 gives 80.
		mCellH = (int) (cellH * (Engine._realAspect / Engine._fixedAspect));
		// Piece pool
		final Texture texturePills = Game.getTexture("gems");
		// The gems texture is split into a 6×3 tile grid.
		texturePills.setTileCount(6, 3);
		// Pieces come from a pool; each newly created piece is registered with the engine at the
		// requested z-order and bound to this pool.
		mPiecePool = new ObjectPool<Sprite>()
		{
			@Override
			protected Piece create(int zOrder)
			{
				Piece pill = new Piece(texturePills);
				pill.mScalePivot = 1;
				pill.setPool(this);
				Engine.getInstance().addSprite(pill, zOrder);
				return pill;
			}

			@Override
			public void onObjectRemove(Sprite object)
			{

			}
		};
		int boardW = mCellW * mCols;
		int boardH = mCellH * mRows;
		int boardHalfHeight = boardH >> 1;
		// Horizontally centres the bar by its cover texture width and places it 36 px below the
		// board.
		mProgressBar = new ProgressBar((Engine._fixedWidth - Game.getTexture("hw_barcover.png").getWidth()) >> 1, y + boardH + 36);
		mTextLevel = new Text("LEVEL: 1", Game.mInstance.mFontXmSmall, x + boardW, y + boardH + 32, Text.ANCHOR_RIGHT);
		mTextLevel.setVisible(false);
		Engine.getInstance().addSprite(mTextLevel, 4);
		
		mBannerLevelUp = new TextBanner("LEVEL UP!", y + boardHalfHeight);
		mBannerNoMoreMoves = new TextBanner("NO MORE MOVES!", y + boardHalfHeight);
		mBannerTimeUp = new TextBanner("TIME UP!", y + boardHalfHeight);
		mKeeperTaskMsgBox = new KeeperLevelTaskMessageBox(y + boardHalfHeight);
		mBoardManager = new BoardManager(mPiece, cols, rows);
		mHudKeeper = new HudKeeper(Engine._fixedHalfWidth - 40, 6);
		final Texture textureStar = Game.getTexture("particle_star.png");
		// Particle effects are pooled too; created effects are added at z-order 8 whatever z-order
		// is requested.
		mParticlesPool = new ObjectPool<ParticleFx>()
		{

			@Override
			public void onObjectRemove(ParticleFx object)
			{

			}

			@Override
			protected ParticleFx create(int zOrder)
			{
				ParticleFx pFx = new ParticleFx(100, 100, textureStar);
				pFx.setPool(this);
				pFx.revive();
				Engine.getInstance().addSprite(pFx, 8);
				return pFx;
			}
		};
		initBackground();
	}

	/**
	 * Places one background tile at every second index (0, 2, 4…): a 64-cell board gets 32 tiles.
	 * The remaining slots of the len+2 array stay null.
	 */
	private void initBackground()
	{
		int len = mPiece.length;
		mBackground = new Sprite[len+2];
		int j = 0;
		for (int i = 0; i < len; i+=2) 
		{
			mBackground[j] = new Sprite(getXbyPos(i), getYbyPos(i), mCellW, mCellH, Game.getTexture("gem_background.png"));
			mBackground[j].setVisible(false);
			mBackground[j].scaleToRealAspect();
			Game.addSprite(mBackground[j], 3);
			j++;
		}
	}

	private void setBackgroundVisible(boolean visible)
	{
		// Null checks skip the unused background slots.
		for (int i = 0; i < mBackground.length; i++) 
		{
			if (mBackground[i] != null)
				mBackground[i].setVisible(visible);
		}
	}
	
	public void setProgressBarStyle(Texture cover, Texture bar)
	{
		mProgressBar.setStyle(cover, bar);
	}
	

	/**
	 * Resets score, level, play time, combo and thresholds, styles the keeper message box for the
	 * current season, then sets up the bar for the mode and enters its first state.
	 */
	public void start(byte gameMode)
	{
		Game.mScore = 0;
		Game.mLevel = 1;
		Game.mPlayTimeMillis = 0;
		resetComboMultiplier();
		levelBonu = 0;
		mLevelScore = 0;
		mTotalScore = 0;
		mScoreThreshold = 1000;
		mQuickGameModeTimer = GAME_MODE_QUICK_TIME;
		Game.mGameMode = gameMode;
		// 1500 ms grace period before the bar starts draining in the non-quick modes; reward
		// resets it after each score.
		mDecreaseTimeOut = 1500;
		switch (Game.mInstance.mSeason)
		{
			case Game.SEASON_2011_FALL:
				mKeeperTaskMsgBox.setStyle(Game.mInstance.mSeason, Game.mInstance.mFontHw, null, new float[]{0, 0, 0, 1}, new float[]{255f/255, 156f/255, 0, 1});
				break;
			case Game.SEASON_2011_XMAS:
				mKeeperTaskMsgBox.setStyle(Game.mInstance.mSeason, Game.mInstance.mFontXm, null, new float[]{1, 1, 1, 1}, new float[]{25f/255, 100f/255, 160f/255, 1});
				break;
			case Game.SEASON_2012_VALENTINES_DAY:
				mKeeperTaskMsgBox.setStyle(Game.mInstance.mSeason, Game.mInstance.mFontXm, null, new float[]{255f/255, 189f/255, 32f/255, 1}, new float[]{75f/255, 0, 90f/255, 1});
				break;
		}

		mTextLevel.setText("LEVEL: 1");
		mTextLevel.setVisible(true);
		mProgressBar.reset();
		mProgressBar.setVisible(true);
		setBackgroundVisible(true);
		switch (Game.mGameMode)
		{
			case Const.GAME_MODE_QUICK:
				mProgressBar.setTextVisible(true);
				// Quick mode starts full, and updateProgressBar drains it over the round.
				mProgressBar.setProgress(100);
				mProgressBar.setText("01:30".toCharArray());
				mTextLevel.setVisible(false);
				setState(STATE_MAIN);
				break;
			case Const.GAME_MODE_CLASSIC:
			case Const.GAME_MODE_INFINITE:
				mProgressBar.setTextVisible(true);
				mProgressBar.setProgress(0);
				mTextLevel.setVisible(true);
				setState(STATE_MAIN);
				break;
			case Const.GAME_MODE_TIMED:
				mProgressBar.setTextVisible(false);
				mProgressBar.setProgress(50);
				mTextLevel.setVisible(true);
				setState(STATE_MAIN);
				break;
			case Const.GAME_MODE_KEEPER:
				mKeeperThreshold = 3;
				mProgressBar.setTextVisible(false);
				mProgressBar.setProgress(100);
				mHudKeeper.reset();
				mHudKeeper.setStyle(Game.mInstance.mSeason);
				mHudKeeper.setVisible(true);
				mTextLevel.setVisible(true);
				// Keeper mode shows the task message first; the board is only filled when update
				// moves on to STATE_MAIN after the message is done.
				setState(STATE_KEEPER_TASK_MSG);
				break;
		}
	}

	
	/**
	 * Asks every remaining piece to explode at its index. STATE_RELOAD then waits in update until
	 * every slot is null.
	 */
	void killAllPieces()
	{
		for (int i = 0; i < mPiece.length; i++)
		{
			if (mPiece[i] != null)
				mPiece[i].explode(i);
		}
	}
	
	/**
	 * The state is stored before the entry action, so anything called from the switch sees the new
	 * state.
	 */
	private void setState(byte newState)
	{
		mState = newState;
		switch (mState)
		{
			case STATE_MAIN:
				fill();
				mBoardManager.start();
				break;
			case STATE_LEVEL_UP:
				killAllPieces();
				mBannerLevelUp.start();
				levelUp();
				break;
			case STATE_KEEPER_TASK_MSG:
				mKeeperTaskMsgBox.setTargetCount(mKeeperThreshold);
				mKeeperTaskMsgBox.start();
				break;
			case STATE_END_GAME:
				mBannerNoMoreMoves.start();
				break;
			case STATE_RELOAD:
				killAllPieces();
				break;
			case STATE_TIME_UP:
				mBannerTimeUp.start();
			default:
				break;
		}
	}

	/**
	 * Scans cells in index order for a cell that one move could complete a run into. On the first
	 * hit, mHintFirstIndex is that cell and matchPattern sets mHintSecondIndex to the piece that
	 * would move there. Returns false when no move exists.
	 */
	private boolean checkPossibles()
	{
		int col, row;
		for (int i = 0; i < mPiece.length; i++)
		{
			col = i % mCols;
			row = i / mCols;
			if (matchPattern(col, row, PATTERN_1_MUST_HAVE, PATTERN_1_NEED_ONE) || matchPattern(col, row, PATTERN_2_MUST_HAVE, PATTERN_2_NEED_ONE)
					|| matchPattern(col, row, PATTERN_3_MUST_HAVE, PATTERN_3_NEED_ONE) || matchPattern(col, row, PATTERN_4_MUST_HAVE, PATTERN_4_NEED_ONE)
					|| matchPattern(col, row, PATTERN_5_MUST_HAVE, PATTERN_5_NEED_ONE) || matchPattern(col, row, PATTERN_6_MUST_HAVE, PATTERN_6_NEED_ONE))
			{
				mHintFirstIndex = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * Worked case: pattern 1 at (2,3) on 8 columns uses reference (3,3) = index 27, needs (4,3) =
	 * index 28 to match, then tries (1,3), (2,2) and (2,4). Cells the offsets reach inside the
	 * board are dereferenced directly, so they are expected to hold pieces.
	 */
	private boolean matchPattern(int curCol, int curRow, int[] mustHave, int[] needOne)
	{
		int refTypeCol = curCol + mustHave[0];
		int refTypeRow = curRow + mustHave[1];
		if (refTypeCol < 0 || refTypeCol >= mCols || refTypeRow < 0 || refTypeRow >= mRows)
			return false;
		byte type = mPiece[getPieceIndex(refTypeCol, refTypeRow)].mType;
		for (int i = 2; i < mustHave.length; i += 2)
		{
			if (!matchType(curCol
					+ mustHave[i], curRow
					+ mustHave[i + 1], type))
				return false;
		}
		for (int i = 0; i < needOne.length; i += 2)
		{
			if (matchType(curCol
					+ needOne[i], curRow
					+ needOne[i + 1], type))
			{
				// The first needOne cell that matches becomes the second hint index; later
				// candidates are not checked.
				mHintSecondIndex = getPieceIndex(curCol + needOne[i], curRow + needOne[i + 1]);
				return true;
			}
		}
		return false;
	}

	int mHintFirstIndex;
	int mHintSecondIndex;

	/**
	 * Row-major: col 3, row 2 on 8 columns gives 3 + 16 = 19.
	 */
	private int getPieceIndex(int col, int row)
	{
		return col + (row * mCols);
	}

	/**
	 * False for coordinates off the board, which keeps edge cells from wrapping into the next row.
	 */
	private boolean matchType(int col, int row, byte type)
	{
		if (col < 0 || col >= mCols || row < 0 || row >= mRows)
			return false;
		if (mPiece[getPieceIndex(col, row)].mType != type)
			return false;
		return true;
	}

	/**
	 * Replaces every slot with a fresh random piece, created hidden.
	 */
	private void fill()
	{
		for (int i = 0; i < mPiece.length; i++)
		{
			mPiece[i] = getNewRandomPill();
			mPiece[i].setVisible(false);
		}
	}

	/**
	 * True only when each non-null piece sits at its cell's y and is idle; empty slots do not
	 * block the result.
	 */
	private boolean isAllPiecesHaveFallen()
	{
		boolean result = true;
		for (int i = 0; i < mPiece.length; i++)
		{
			if (mPiece[i] != null
					&& (mPiece[i].getY() != getYbyPos(i) || mPiece[i].mState != Piece.STATE_NOOP))
			{
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Requires each of the HUD counters, not just one, to reach the threshold.
	 */
	boolean isKeeperThresholdReached()
	{
		for (int i = 0; i < HudKeeper.MAX_ICONS; i++)
		{
			if (mHudKeeper.getValue(i) < mKeeperThreshold)
				return false;
		}
		return true;
	}
	
	/**
	 * Quick mode drains elapsed seconds × 1/0.9 per frame, so 90000 ms drains 100 units, the value
	 * start gives the bar. The other modes count down mDecreaseTimeOut only once the bar has
	 * caught up with its real value, then drain 1 unit per second.
	 */
	private void updateProgressBar(long elapsedTime)
	{
			if (Game.mGameMode == Const.GAME_MODE_QUICK)
			{
				decreaseValue = ((float)elapsedTime / 1000) * (1f / 0.9f);
				mProgressBar.decrease(decreaseValue);
			}
			else
			{
				//wait for progress bar to reach real value
				if (mProgressBar.reachedRealValue())
					mDecreaseTimeOut -= elapsedTime;
				if (mDecreaseTimeOut < 0)
				{
					decreaseValue = (float)elapsedTime/ 1000;
					mProgressBar.decrease(decreaseValue);
				}
			}
	}
	private long mDecreaseTimeOut;
		
	/**
	 * Only classic and infinite modes show a percent. The digit count picks the buffer: p = 7
	 * gives "7%", 42 gives "42%", 100 gives "100%".
	 */
	private void updateProgressBarText(long elapsedTime)
	{
		switch (Game.mGameMode)
		{
			case Const.GAME_MODE_CLASSIC:
			case Const.GAME_MODE_INFINITE:
					int p = (int) mProgressBar.getVisualProgress();
					if (p >= 100)
					{
						mPercent = mPercent4;
						mPercent[0] = (char) (p / 100 + '0');
						mPercent[1] = (char) ((p / 10 < 10 ? p / 10 : 0) + '0');
						mPercent[2] = (char) (p % 10 + '0');
						mPercent[3] = '%';
					}
					else
					if (p >= 10)
					{
						mPercent = mPercent3;
						mPercent[0] = (char) (p / 10 + '0');
						mPercent[1] = (char) (p % 10 + '0');
						mPercent[2] = '%';
					}
					else
					{
						mPercent = mPercent2;
						mPercent[0] = (char) (p % 10 + '0');
						mPercent[1] = '%';
					}
					mProgressBar.setText(mPercent);
				break;
		}
	}

	  /**
	   * The shared buffers are reused every frame, so no new arrays are made for the text.
	   */
	  private static char[] mPercent = null;
	  private static final char[] mPercent2 = new char[2];
	  private static final char[] mPercent3 = new char[3];
	  private static final char[] mPercent4 = new char[4];

	  
	/**
	 * The progress bar and its text update every frame, whatever the state; the state switch
	 * follows.
	 */
	public void update(long elapsedTime)
	{
		mProgressBar.update(elapsedTime);
		updateProgressBarText(elapsedTime);
		switch (mState)
		{
			case STATE_NOOP:
				
				break;
			case STATE_MAIN:
				// Game logic runs only when the board manager reports STATE_UPDATE; mPlayTimeMillis
				// accumulates elapsedTime in milliseconds.
				if (mBoardManager.update(elapsedTime) == BoardManager.STATE_UPDATE)
				{
					//count time
					Game.mPlayTimeMillis += elapsedTime;
					{
						switch (Game.mGameMode)
						{
							case Const.GAME_MODE_CLASSIC:
							case Const.GAME_MODE_INFINITE:
								if (mProgressBar.isFilled())
								{
									setState(STATE_LEVEL_UP);
								}
								;
								break;
							
							case Const.GAME_MODE_QUICK:
								updateProgressBar(elapsedTime);
								mQuickGameModeTimer -= elapsedTime;
								// Example: 75400 ms left gives 75 s, so mins 1 and seconds 15,
								// which renders "01:15". The leading '0' is fixed, so the minutes
								// field has one digit.
								int mins = ((int)((mQuickGameModeTimer / 1000)) / 60);
								int seconds = ((int)((mQuickGameModeTimer / 1000)) % 60);
								char [] time = {'0', (char)(mins + '0'), ':', (char)(seconds / 10 + '0'), (char)( seconds % 10 + '0')};
								mProgressBar.setText(time);
								// The round ends when the bar empties (pixel value below 1), not
								// when the timer text reaches zero.
								if (mProgressBar.getPixelsValue() < 1)
									setState(STATE_TIME_UP);
								break;
							case Const.GAME_MODE_TIMED:
								updateProgressBar(elapsedTime);								
								if (mProgressBar.getPixelsValue() < 1)
									setState(STATE_TIME_UP);
								else
								if (mProgressBar.isFilled())
									setState(STATE_LEVEL_UP);
									
								break;
							case Const.GAME_MODE_KEEPER:
								updateProgressBar(elapsedTime);
								if (mProgressBar.getPixelsValue() < 1)
									setState(STATE_TIME_UP);
								else
									if (isKeeperThresholdReached())
										setState(STATE_LEVEL_UP);
								break;
						}

						// Pieces marked by markSequences explode only if still idle. Each gets a
						// particle burst offset 32 px into its cell and a sound.
						if (markSequences())
						{
							for (int i = 0; i < mPiece.length; i++)
							{
								if (mPiece[i] != null && mPiece[i].mMarkForEplode && mPiece[i].mState == Piece.STATE_NOOP)
								{
									showFirework(getXbyPos(i) + 32, getYbyPos(i) + 32);
									Game.mInstance.playSound(5);
									mPiece[i].explode(i);
								}
							}
						}
						
						// Once the board has settled, a board with no possible move ends the game
						// in quick, classic and timed modes but is rebuilt in keeper and infinite
						// modes.
						if (this.isAllPiecesHaveFallen())
						{
							if (!checkPossibles())
							{
								switch (Game.mGameMode)
								{
									case Const.GAME_MODE_QUICK:
									case Const.GAME_MODE_CLASSIC:
									case Const.GAME_MODE_TIMED:
										setState(STATE_END_GAME);
										break;
									case Const.GAME_MODE_KEEPER:
									case Const.GAME_MODE_INFINITE:
										setState(STATE_RELOAD);
										break;
								}
							}
						}
					}
				}
				break;
			case STATE_KEEPER_TASK_MSG:
				if (mKeeperTaskMsgBox.isDone())
				{
					mHudKeeper.reset();
					setState(STATE_MAIN);
				}
				break;
			case STATE_LEVEL_UP:
				if (mBannerLevelUp.isDone())
				{
					switch (Game.mGameMode)
					{
						case Const.GAME_MODE_CLASSIC:
						case Const.GAME_MODE_INFINITE:
							mProgressBar.reset();
							setState(STATE_RELOAD);
							break;
						case Const.GAME_MODE_TIMED:
							mProgressBar.reset();
							mProgressBar.setProgress(50);
							setState(STATE_RELOAD);
							break;
						case Const.GAME_MODE_KEEPER:
							mProgressBar.setProgress(100);
							mKeeperThreshold++;
							
							setState(STATE_KEEPER_TASK_MSG);
							break;
					}
				}
				break;
			case STATE_RELOAD:
				// The return leaves update entirely while any piece remains, so the refill through
				// STATE_MAIN only happens once every slot is null.
				for (int i = 0; i < mPiece.length; i++)
				{
					if (mPiece[i] != null)
						return;
				}
				setState(STATE_MAIN);
				break;
			case STATE_END_GAME:
				if (mBannerNoMoreMoves.isDone())
				{
					mGame.gameOver();
				}
				break;
			case STATE_TIME_UP:
				if (mBannerTimeUp.isDone())
				{
					mGame.gameOver();
				}
		}
	}

	/**
	 * Neighbours only: a difference of 1 within one row, or exactly mCols. On 8 columns, 7 and 8
	 * differ by 1 but sit in rows 0 and 1, so they are rejected; 3 and 11 are accepted.
	 */
	private boolean isSwapPossible(int first, int second)
	{
		int diff = Math.abs(first - second);
		if (diff == 1 && first / mCols == second / mCols || diff == mCols)
			return true;
		return false;
	}

	private int mFirstSelectedPillIndex = -1;
	private int mSecondSelectedPillIndex = -1;

	private void resetComboMultiplier()
	{
		mComboMultiplier = 1;
	}

	/**
	 * First scans column by column for vertical runs, then in index order for horizontal ones.
	 * Each run of three or more idle same-type pieces is scored, marked to explode and raises the
	 * combo. Returns whether any run was found.
	 */
	private boolean markSequences()
	{
		boolean ret = false;
		int index;
		int pieceX, pieceY;
		int points;
		for (int col = 0; col < mCols; col++)
			for (int row = 0; row < mRows; row++)
			{
				index = col + (row * mCols);
				if (mPiece[index] != null && mPiece[index].mState == Piece.STATE_NOOP)
				{
					findMatchVert(index);
					if (mTmpSequenceList[0] > 2)
					{
						// Skips the loop past the run just scored, so its lower cells do not start
						// shorter runs.
						row += (mTmpSequenceList[0] - 1);
						pieceX = getXbyPos(mTmpSequenceList[1]) + (mCellW >> 1);
						// The score popup goes at the run's horizontal centre and its vertical
						// middle: top + length/2 × cell height.
						pieceY = (int) (getYbyPos(mTmpSequenceList[1]) + ((((float) mTmpSequenceList[0]) / 2) * mCellH));
						// Example: a run of 4 at combo 2 gives 4 × 10 × 2 = 80 points before
						// reward adds the level bonus.
						points = mTmpSequenceList[0] * 10;
						reward(pieceX, pieceY, mComboMultiplier * points, mTmpSequenceList[0], mPiece[mTmpSequenceList[1]].mColor,
								mPiece[mTmpSequenceList[1]].mType);
						for (int k = 1; k < mTmpSequenceList[0] + 1; k++)
						{
							mPiece[mTmpSequenceList[k]].markForExplode(mTmpSequenceList[k]);
						}
						ret = true;
						mComboMultiplier++;
					}
				}
			}
		for (int j = 0; j < mPiece.length; j++)
		{
			if (mPiece[j] != null && mPiece[j].mState == Piece.STATE_NOOP)
			{
				findMatchHor(j);
				if (mTmpSequenceList[0] > 2)
				{
					// With the loop's own increment, j lands on the cell just after the run.
					j += (mTmpSequenceList[0] - 1);
					pieceX = (int) (getXbyPos(mTmpSequenceList[1]) + (((float) mCellW * (float) mTmpSequenceList[0]) / 2));
					pieceY = getYbyPos(mTmpSequenceList[1]);
					points = mTmpSequenceList[0] * 10;
					reward(pieceX, pieceY, mComboMultiplier * points, mTmpSequenceList[0], mPiece[mTmpSequenceList[1]].mColor,
							mPiece[mTmpSequenceList[1]].mType);
					for (int k = 1; k < mTmpSequenceList[0] + 1; k++)
					{
						mPiece[mTmpSequenceList[k]].markForExplode(mTmpSequenceList[k]);
					}
					ret = true;
					mComboMultiplier++;
				}
			}
		}
		return ret;
	}
	
	void showFirework(int x, int y)
	{
		ParticleFx pFx = mParticlesPool.checkOut(0);
		pFx.revive();
		pFx.setXY(x, y);
		pFx.start();
	}
	
	/**
	 * Adds the level bonus to the reward, adds the total to level, total and global score, feeds
	 * the progress bar and shows a popup.
	 */
	private void reward(int x, int y, int reward, int nOfPieces, float [] color, byte type)
	{
		int total = reward + levelBonu;
		mLevelScore += total;
		mTotalScore += total;

		switch (Game.mGameMode)
		{
			case Const.GAME_MODE_KEEPER:
				// Keeper mode falls through so its reward also fills the bar; type - 1 is the
				// counter index.
				mHudKeeper.increase(type - 1, nOfPieces);
			case Const.GAME_MODE_CLASSIC:
			case Const.GAME_MODE_TIMED:
			case Const.GAME_MODE_INFINITE:
				// Integer division happens before the float conversion: with a threshold of 1000
				// the divisor is 10, so a total of 45 adds 4.
				float addToProgress = total / (mScoreThreshold / 100);
				mProgressBar.increase(addToProgress);
				break;
		}
		// Each score restarts the 1500 ms grace before the bar drains again.
		mDecreaseTimeOut = 1500;
		Game.mPopUpText.show(x, y, "" + total, 500, color, PopUpText.TYPE_SCORE);
		Game.mScore += total;
		mGame.addToScore(total);
	}

	/**
	 * Keeper mode keeps its score threshold, because its level goal is the HUD counters.
	 */
	private void levelUp()
	{
		levelBonu += 10;
		resetComboMultiplier();
		Game.mLevel++;
		mTextLevel.setText("LEVEL: " + Game.mLevel);
		if (Game.mGameMode != Const.GAME_MODE_KEEPER)
			mScoreThreshold += 1000;
		mLevelScore = 0;
		switch (Game.mInstance.mSeason)
		{
			case Game.SEASON_2011_FALL:
				Game.mInstance.playSound(7);
				break;
			case Game.SEASON_2011_XMAS:
				Game.mInstance.playSound(6);
				break;
			case Game.SEASON_2012_VALENTINES_DAY:
				Game.mInstance.playSound(10);
				break;
		}
	}

	/**
	 * Extends right from index while pieces are non-null, idle and of the same type; next % mCols
	 * == 0 stops at the row end. On 8 columns, index 14 can reach 15, but not 16. The caller
	 * guarantees mPiece[index] is non-null.
	 */
	private void findMatchHor(int index)
	{
		int cnt = 1;
		int next = index + 1;
		byte refType = mPiece[index].mType;
		mTmpSequenceList[(cnt)] = index;
		while ((next % mCols != 0) && mPiece[next] != null && mPiece[next].mState == Piece.STATE_NOOP && refType == mPiece[next].mType)
		{
			mTmpSequenceList[(++cnt)] = next;
			next += 1;
		}
		mTmpSequenceList[0] = cnt;
	}

	/**
	 * Same as findMatchHor but steps down by mCols and stops below the last row.
	 */
	private void findMatchVert(int index)
	{
		int cnt = 1;
		int next = index + mCols;
		byte refType = mPiece[index].mType;
		mTmpSequenceList[(cnt)] = index;
		while ((next < mPiece.length) && mPiece[next] != null && mPiece[next].mState == Piece.STATE_NOOP && refType == mPiece[next].mType)
		{
			mTmpSequenceList[(++cnt)] = next;
			next += mCols;
		}
		mTmpSequenceList[0] = cnt;
	}

	/**
	 * Input is ignored while the board manager is still in its initial state or the board is not
	 * in STATE_MAIN. Touch up clears the swipe origin and the swipe lock.
	 */
	public void onTouchUp(int x, int y, boolean hotspot)
	{
		if (mBoardManager.mState == BoardManager.STATE_INITIAL || mState != STATE_MAIN)
			return;
		mTouchSwipeDone = false;
		mTouchDownX = -1;
		mTouchDownY = -1;
	}

	/**
	 * Records the swipe origin and treats the press as a tap on its cell, if it lands inside the
	 * board.
	 */
	public void onTouchDown(int x, int y, boolean hotspot)
	{
		if (mBoardManager.mState == BoardManager.STATE_INITIAL || mState != STATE_MAIN)
			return;
		mTouchSwipeDone = false;
		mTouchDownX = x;
		mTouchDownY = y;
		int index = getIndexByXY(x, y);
		if (index > -1)
		{
			selectPiece(index);
		}
	}

	
	/**
	 * The horizontal distance is tested before the vertical one, so a diagonal drag past 32 px on
	 * both axes swipes left or right.
	 */
	public void onTouch(int x, int y, boolean hotspot)
	{
		if (mBoardManager.mState == BoardManager.STATE_INITIAL || mState != STATE_MAIN || mTouchSwipeDone)
			return;

		// An origin cleared by onTouchUp is replaced with the current point.
		if (mTouchDownX < 0 && mTouchDownX < 0)
		{
			mTouchDownX = x;
			mTouchDownY = y;
		}
		
		if (Math.abs(x - mTouchDownX) > SWIPE_LENGHT)
		{
			mTouchSwipeDone = true;
			if (x > mTouchDownX)
			{
				onSwipe(mTouchDownX, mTouchDownY, SWIPE_DIRRECTION_RIGHT);
			}
			else
			{
				onSwipe(mTouchDownX, mTouchDownY, SWIPE_DIRRECTION_LEFT);
			}
		}
		else
			if (Math.abs(y - mTouchDownY) > SWIPE_LENGHT)
			{
				mTouchSwipeDone = true;
				if (y > mTouchDownY)
				{
					onSwipe(mTouchDownX, mTouchDownY, SWIPE_DIRRECTION_DOWN);
				}
				else
				{
					onSwipe(mTouchDownX, mTouchDownY, SWIPE_DIRRECTION_UP);
				}
			}
	}

	/**
	 * Cancels any tap selection, then swaps the origin cell with its neighbour in the swipe
	 * direction. Only the array range is checked here; a left swipe from column 0 (index 8 → 7 on
	 * 8 columns) is then rejected by the row test in isSwapPossible.
	 */
	private void onSwipe(int x, int y, byte dirrection)
	{
		mFirstSelectedPillIndex = -1;
		mSecondSelectedPillIndex = -1;
		hideCursor();

		int index1 = getIndexByXY(x, y);
		if (index1 > -1)
		{
			int index2 = -1;
			switch (dirrection)
			{
				case SWIPE_DIRRECTION_LEFT:
					index2 = index1 - 1;
					break;
				case SWIPE_DIRRECTION_DOWN:
					index2 = index1 + mCols;
					break;
				case SWIPE_DIRRECTION_RIGHT:
					index2 = index1 + 1;
					break;
				case SWIPE_DIRRECTION_UP:
					index2 = index1 - mCols;
			}
			if (index2 > -1 && index2 < mPiece.length)
				checkAndSwap(index1, index2);
		}
	}

	/**
	 * Two-tap selection: tapping the selected cell again deselects it, an adjacent tap swaps, and
	 * any other tap becomes the new first selection. Empty or busy cells are ignored.
	 */
	private void selectPiece(int index)
	{
		if (mPiece[index] == null || mPiece[index].mState != Piece.STATE_NOOP)
			return;
		if (mFirstSelectedPillIndex > -1)
		{
			if (mFirstSelectedPillIndex == index)
			{
				hideCursor();
				mFirstSelectedPillIndex = -1;
				mSecondSelectedPillIndex = -1;
			}
			else
			{
				mSecondSelectedPillIndex = index;
				if (checkAndSwap(mFirstSelectedPillIndex, mSecondSelectedPillIndex))
				{
					mFirstSelectedPillIndex = -1;
					mSecondSelectedPillIndex = -1;
				}
				else
				{
					mFirstSelectedPillIndex = index;
					mSecondSelectedPillIndex = -1;
					showCursor(mFirstSelectedPillIndex);
				}
			}
		}
		else
		{
			mFirstSelectedPillIndex = index;
			showCursor(mFirstSelectedPillIndex);
		}
	}
	
	/**
	 * True means the cells were adjacent and swap was called. It does not mean a run was formed,
	 * since swap may revert.
	 */
	private boolean checkAndSwap(int index1, int index2)
	{
		hideCursor();
		if (isSwapPossible(index1, index2))
		{
			resetComboMultiplier();
			swap(index1, index2);
			return true;
		}
		else
		{
			return false;
		}
	}

	  /**
	   * Turns on the pulse for the new piece and stops it on the previously selected one;
	   * re-selecting the same piece changes nothing.
	   */
	  private void showCursor(int index) 
	  {
	    Piece p = mPiece[index];
	    if (mSellectedPiece != p)
	    {
	      p.resonate(true);
	      if (mSellectedPiece != null)
	      {
	    	  mSellectedPiece.resonate(false);
	      }
	      mSellectedPiece = p;
	    }
	    else
	    	return;
	  }

	  private void hideCursor() 
	  {
	    if (mSellectedPiece != null)
	    {
	    	mSellectedPiece.resonate(false);
	    	mSellectedPiece = null;
	    }
	  }
	  
	/**
	 * Both pieces must exist and be idle. The array is swapped first so NEW_checkForMatches tests
	 * each moved piece at its new cell.
	 */
	private void swap(int first, int second)
	{
		if (mPiece[first] == null || mPiece[second] == null || mPiece[first].mState != Piece.STATE_NOOP || mPiece[second].mState != Piece.STATE_NOOP)
			return;
		

		swapArrayElements(first, second);
		if (!NEW_checkForMatches(first) && !NEW_checkForMatches(second))
		{
			// no match: swap back and animate the pieces to their former places
			swapArrayElements(first, second);
			mPiece[first].setVelocity(250, 250);
			mPiece[second].setVelocity(250, 250);
			mPiece[first].flyAt(getXbyPos(second), getYbyPos(second), false, true);
			mPiece[second].flyAt(getXbyPos(first), getYbyPos(first), false, true);
		}
	}

	private void swapArrayElements(int first, int second)
	{
		Piece pill = mPiece[first];
		mPiece[first] = mPiece[second];
		mPiece[second] = pill;
	}
	/**
	 * Counts same-type idle pieces above and below index. With three or more vertically it returns
	 * true at once; otherwise it counts left and right, stopping at the row boundary. False only
	 * when neither axis reaches three.
	 */
	private boolean NEW_checkForMatches(int index)
	{
		boolean result = true;
		int counter = 1;
		int nextIndex = index - mCols;
		while (compareTypes(index, nextIndex))
		{
			counter++;
			nextIndex -= mCols;
		}
		nextIndex = index + mCols;
		while (compareTypes(index, nextIndex))
		{
			counter++;
			nextIndex += mCols;
		}
		if (counter <= 2)
		{
			counter = 1;
			nextIndex = index - 1;
			// At index 0 the left neighbour is -1, and -1 / mCols is 0 in Java, so the row test
			// passes; compareTypes then rejects the negative index.
			if (getRowByIndex(index) == getRowByIndex(nextIndex))
				while (compareTypes(index, nextIndex))
				{
					counter++;
					nextIndex -= 1;
					if (getRowByIndex(index) != getRowByIndex(nextIndex))
						break;
				}
			nextIndex = index + 1;
			if (getRowByIndex(index) == getRowByIndex(nextIndex))
				while (compareTypes(index, nextIndex))
				{
					counter++;
					nextIndex += 1;
					if (getRowByIndex(index) != getRowByIndex(nextIndex))
						break;
				}
			if (counter <= 2)
				result = false;
		}
		return result;
	}

	int getRowByIndex(int index)
	{
		return (index / mCols);
	}

	/**
	 * False when index2 is off the array, either slot is null, the piece at index2 is not idle, or
	 * the types differ.
	 */
	boolean compareTypes(int index1, int index2)
	{
		return (!(index2 < 0 || index2 >= mPiece.length) && (mPiece[index1] != null && mPiece[index2] != null) && (mPiece[index2].mState == Piece.STATE_NOOP)
				&& (mPiece[index1].mType == mPiece[index2].mType));
	}

	/**
	 * Walks up the column from currentIndex, itself included, to the nearest non-null slot;
	 * returns -1 if the column above is empty.
	 */
	public int getPrevPieceIndex(int currentIndex)
	{
		int index = currentIndex;
		while (index > -1)
		{
			if (mPiece[index] != null)
			{
				return index;
			}
			index -= mCols;
		}
		return -1;
	}

	protected int getIndexByXY(int x, int y)
	{
		// Strict bounds, so touches exactly on the board's edge lines return -1. Example: mPosX
		// 16, cellW 64, x 150 gives column (150-16)/64 = 2.
		if (x > mPosX && x < mPosX + (mCellW * mCols) && y > mPosY && y < mPosY + (mCellH * mRows))
		{
			int col = (x - mPosX) / mCellW;
			int row = (y - mPosY) / mCellH;
			return col + (row * mCols);
		}
		
		return -1;
	}

	protected int getXbyPos(int pos)
	{
		// Example on 8 columns: position 19 is column 3, so x = 3 × cellW + mPosX.
		return ((pos % mCols) * mCellW) + mPosX;
	}

	protected int getYbyPos(int pos)
	{
		return ((pos / mCols) * mCellH) + mPosY;
	}

	protected Piece getNewRandomPill()
	{
		// nextInt(6) yields 0–5, and the switch maps it to types 1–6 with the current season's
		// colour for that type.
		int type = mRandom.nextInt(6);
		Piece pill = (Piece) mPiecePool.checkOut(4);
		switch (type + 1)
		{
			case 1:
				pill.setType(Piece.TYPE_1, Const.COLOR_1[Game.mInstance.mSeason]);
				break;
			case 2:
				pill.setType(Piece.TYPE_2, Const.COLOR_2[Game.mInstance.mSeason]);
				break;
			case 3:
				pill.setType(Piece.TYPE_3, Const.COLOR_3[Game.mInstance.mSeason]);
				break;
			case 4:
				pill.setType(Piece.TYPE_4, Const.COLOR_4[Game.mInstance.mSeason]);
				break;
			case 5:
				pill.setType(Piece.TYPE_5, Const.COLOR_5[Game.mInstance.mSeason]);
				break;
			case 6:
				pill.setType(Piece.TYPE_6, Const.COLOR_6[Game.mInstance.mSeason]);
				break;
		}
		pill.revive();
		pill.scaleToRealAspect();
		return pill;
	}

	/**
	 * Kills all pieces, forces the banners done and sets STATE_NOOP, so update then only refreshes
	 * the progress bar. HUD elements and backgrounds are hidden.
	 */
	public void clean()
	{
		mKeeperTaskMsgBox.setVisible(false);
		for (int i = 0; i < mPiece.length; i++) 
		{
			if (mPiece[i] != null)
				mPiece[i].kill(i);
		}
		mBannerLevelUp.forceDone();
		mBannerNoMoreMoves.forceDone();
		mBannerTimeUp.forceDone();
		mState = STATE_NOOP;
		mProgressBar.setVisible(false);
		mTextLevel.setVisible(false);
		mHudKeeper.setVisible(false);
		hideCursor();
		setBackgroundVisible(false);
	}
	public static final String STRING_REWARD_POINTS[] = {"30", "40", "50", "60", "70", "80", "90", "100"};
	public static String [] STRING_POPUPS_MESSAGES = new String []{"CREEPY!", "BOO!", "EEK!"};

	/**
	 * Copies piece types in index order into a 64-byte buffer, so the board is expected to have at
	 * most 64 cells and no empty slots. Passes the current state along with the scores and mode.
	 */
	public void saveGame()
	{
		byte [] board = new byte[8 * 8];
		for (int i = 0; i < mPiece.length; i++) 
		{
			board[i] = mPiece[i].mType;
		}
		Game.mInstance.saveGame(mTotalScore, mLevelScore, Game.mGameMode, mState, board);
				
	}
}
