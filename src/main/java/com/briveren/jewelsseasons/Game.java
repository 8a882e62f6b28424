/*
 * Runs the game activity: onLoad builds fonts, texture atlases and sound, then onLoadComplete
 * builds menus, board, HUD, background and leaderboard and enters the main menu. A byte state
 * machine in setState decides which menu is shown, and whether the board gets ticks and touches;
 * START and RESUME are one-tick states that onGameLoop turns into IN_GAME. Picking a season
 * restyles menus, HUD, result screen, progress bar and background in one place. Best scores live
 * in an eight-int array, two slots per mode. That array is written to a private file as 4-byte
 * ints on pause, read back at start, and raised by online responses when they are higher.
 */
package com.briveren.jewelsseasons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.GameActivity;
import com.briveren.engine.Text;
import com.briveren.engine.backgrounds.Background;
import com.briveren.engine.entities.Drawable;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.entities.Triangle;
import com.briveren.engine.menus.Action;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.menus.objects.MenuToggle;
import com.briveren.engine.physics.Vector2D;
import com.briveren.engine.render.OGLSurfaceView;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureAtlas;
import com.briveren.engine.render.TextureManager;
import com.briveren.engine.render.TextureOptions;
import com.briveren.engine.sound.SoundManager;
import com.briveren.engine.util.DeviceProperty;
import com.briveren.engine.util.Utils;
import com.briveren.jewelsseasons.menu.ExitMenu;
import com.briveren.jewelsseasons.menu.GameTypeMenu;
import com.briveren.jewelsseasons.menu.MainMenu;
import com.briveren.jewelsseasons.menu.PauseMenu;
import com.briveren.jewelsseasons.menu.RateMenu;
import com.briveren.jewelsseasons.scoreloop.Leaderboard;
import com.briveren.jewelsseasons.scoreloop.ScoreLoopHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.khronos.opengles.GL10;

public class Game extends GameActivity implements ScoreLoopHelper.ScoreLoopHelperResponceInterface{
	/**
	 * Set in onLoad and read by the runnable in setupAd, so it is null until loading starts.
	 */
	public static Game mInstance;
	public static final boolean NO_AD 				= false;
	public static final byte MARKET_ANDROID 		= 0;
	public static final byte MARKET_SAMSUNG 		= 1;
	public static final byte MARKET_AMAZON 			= 2;
	/**
	 * Chooses the branch in the RateMenu YES handler; any value other than the three constants
	 * falls into the MARKET_ANDROID branch.
	 */
	public byte mMarket 							= MARKET_ANDROID;
	
	/**
	 * Board geometry in the 480 x 800 fixed space given to createEngine: 7 columns of 64 px from
	 * x=16 span 448 px and end at x=464, and 7 rows from y=120 end at y=568.
	 */
	public static final int PIECE_W 				= 64;
	public static final int PIECE_H 				= 64;
	public static final int COLS 					= 7;
	public static final int ROWS 					= 7; 
	public static final int PUZZLE_X 				= 16;
	public static final int PUZZLE_Y 				= 120;
	
	protected static PopUpText mPopUpText;
	
	/**
	 * Shared run values read by saveScores and the result screen; this class only resets
	 * mPlayTimeMillis and never sets mScore or mLevel itself.
	 */
	static int mScore 								= 0;
	/**
	 * Two slots per mode: index mode*2 holds the best score and mode*2+1 the level reached with
	 * it, so mode 2 uses slots 4 and 5 and the eight slots cover modes 0 to 3.
	 */
	private final static int[] mBestScores			= new int[8];
	/**
	 * Raised only in savePreferences and not written to the preferences there; the result screen
	 * reads getBestScore instead.
	 */
	static int mBestScore 							= 0;
	static int mLevel 								= 0;
	static int mPlayTimeMillis 					= 0;
	
	/**
	 * Filled by setupAd and passed to the Leaderboard constructor, so setupAd must run before the
	 * Leaderboard is built.
	 */
	public LinearLayout contentLayout;
	
	
	
	/**
	 * Used as a byte for Board.start and as an int index into mBestScores and the Const name and
	 * alias tables.
	 */
	static byte mGameMode;

	/**
	 * mGameState starts at 0, which matches none of these, until onLoadComplete calls
	 * setState(STATE_MAIN_MENU).
	 */
	public final static byte STATE_MAIN_MENU 					= 1;
	public final static byte STATE_PAUSE_MENU 					= 2;
	public final static byte STATE_IN_GAME 						= 3;
	public final static byte STATE_START_GAME 					= 4;
	public final static byte STATE_RESUME_GAME 					= 5;
	public final static byte STATE_GAMEOVER 					= 6;
	public final static byte STATE_LEADERBOARD 					= 7;
	
	/**
	 * These ids double as MenuObject ids in the seasons menu, so a touched item's mId can go
	 * straight to setSeasonStyle.
	 */
	public final static byte SEASON_2011_FALL					= 0;
	public final static byte SEASON_2011_XMAS 					= 1;
	public final static byte SEASON_2012_VALENTINES_DAY			= 2;
	
	/**
	 * RGBA in the 0..1 range that the HUD, menus and result screen take, for example 252/255 is
	 * about 0.988 red.
	 */
	public static final float[] FONT_COLOR_SEASON_2011_FALL		= {252f / 255f, 167f / 255f, 61f / 255f, 255f / 255f};
	public static final float[] FONT_COLOR_SEASON_2011_XMAS 	= {255f / 255f, 255f / 255f, 255f / 255f, 255f / 255f};
	public static final float[] FONT_COLOR_SEASON_2012_VALENTINES_DAY	= {255f / 255f, 255f / 255f, 255f / 255f, 255f / 255f};
	
	/**
	 * A tab of 0 makes showHiScores open the leaderboard's default view; any other tab is passed
	 * on together with _highscoreMode.
	 */
	public int _highscoreTab = 0;
	public int _highscoreMode = 0;
	
	public static final byte SEASON_DEFAULT						= SEASON_2011_XMAS;
	
	/**
	 * Names of private app files: three per-mode save files used by saveGame, and the best-score
	 * file used by saveLocalScores and loadLocalScores.
	 */
	public static final String CLASSIC_MODE_SAVE				= "classic_mode";
	public static final String TIMED_MODE_SAVE					= "timed_mode";
	public static final String INFINITE_MODE_SAVE				= "infinite_mode";
	public static final String LOCAL_SCORES						= "local_scores";
	


	
	
	
	/**
	 * Puts a drawable on an engine render layer; the moon goes on layer 1, while setState clears
	 * layer 0 when returning to the main menu.
	 */
	static void addSprite(Drawable sprite, int layer) {
		Engine.getInstance().addSprite(sprite, layer);
	}

	private MainMenu mMenuMain;
	private PauseMenu mMenuPause;
	private GameTypeMenu mMenuGameType;
	private RateMenu mMenuRate;
	private SeasonsMenu mMenuSeasons;
	private ExitMenu mMenuExitPrompt;
	
	/**
	 * Preference file and keys; both flags default to true when absent, see loadPreferences.
	 */
	private static final String PREFS_NAME = "prefs";
	private static final String PREFS_KEY_SOUND_ON = "sound";
	private static final String PREFS_KEY_VIBRA_ON = "vibra";
	
	private static final int DIALOG_EXIT_PROMPT 	= 1;
	private static final int DIALOG_LOW_SDK 		= 2;
	
	private Advertisement mAd;
	
	private Text mTextFps;
	private int mIntFps = 0;
	boolean resVisible;
	
	protected TextureAtlas 	mAtlas1;
	protected TextureAtlas 	mAtlas2;
	
	protected TextureAtlas 	mFontAtlas;
	
	private static Typeface mTypeface;
	private static Typeface mTypefaceHw;
	
	public Font mFontXm;
	public Font mFontHw;
	public Font mFontXmSmall;
	

	private Clouds mCloudsHw;
	private Sprite mSpriteMoon;
	
	/**
	 * Starts at 0, the SEASON_2011_FALL value, and setSeasonStyle does nothing when asked for the
	 * current season, so the first real styling is the SEASON_DEFAULT call in onLoadComplete.
	 */
	public int mSeason;
	private DownFall mDownFall;
	
	private Board mBoard;
	
	private Leaderboard mLeaderboard;
	private Hud mHud;
	
	private ResultScreen mResultScreen;
	
	/**
	 * setState copies the old state here before switching, and the leaderboard close handler
	 * returns to it.
	 */
	private byte mGameState;
	private byte mGameStatePrev;
	
	private Engine mEngine;
	
	/**
	 * Banner height in pixels, set in setupAd only when the banner pane exists.
	 */
	public static int AD_HEIGHT;
	public static boolean mSoundOn = true;
	public static boolean mVibraOn = true;
	
	@Override
	public void onCreate() {
		// StrictMode exists from API 9 (Gingerbread), so the helper is only called on those
		// versions, before the superclass setup runs.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			StrictModeHelper.disable();
		}
		super.onCreate();
		
    	setFlurryOn(true);
		
		// Fixes the logical resolution at 480 x 800, which the puzzle and menu coordinates in this
		// class assume.
		createEngine("splash.png", 480, 800, false);
	}

	@Override
	public void onLoad() {

		// Preferences load before sound setup so the sound flag is known early, and fonts go into
		// the font atlas before TextureManager.load uploads it.
		DeviceProperty.mHasMultitouch=false;
		mInstance=this;
		mTypeface = Typeface.createFromAsset(Engine.getInstance().getActivity().getAssets(), "Cooper Black BT.ttf");
		mTypefaceHw = Typeface.createFromAsset(Engine.getInstance().getActivity().getAssets(), "creepy.ttf");
		
		mEngine = Engine.getInstance();
		
		loadPreferences();
		
		
		SoundManager.initSfx(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		
		mAtlas1 = new TextureAtlas();
		mAtlas2 = new TextureAtlas();
		mFontAtlas = new TextureAtlas();
		
		TextureOptions opts = new TextureOptions(GL10.GL_LINEAR,GL10.GL_LINEAR,GL10.GL_MODULATE);
		
		mAtlas1.setOptions(opts);
		mAtlas2.setOptions(opts);
		mFontAtlas.setOptions(opts);

		// A 888 EGL config gets 32-bit atlas bitmaps; any other config gets 16-bit 4444 bitmaps.
		if(OGLSurfaceView.SELLECTED_EGL_CONFIG.startsWith("888")){			
			mAtlas1.setConfig(TextureAtlas.BITMAP_CONFIG_8888);
			mAtlas2.setConfig(TextureAtlas.BITMAP_CONFIG_8888);
		}else{
			mAtlas1.setConfig(TextureAtlas.BITMAP_CONFIG_4444);
			mAtlas2.setConfig(TextureAtlas.BITMAP_CONFIG_4444);
		}
		
		// Font glyphs use 4444 when the screen is narrower than the fixed width or the surface is
		// not 888, and 8888 only when both conditions are met.
		if(Engine._screenWidth < Engine._fixedWidth || !OGLSurfaceView.SELLECTED_EGL_CONFIG.startsWith("888")  ){
			mFontAtlas.setConfig(TextureAtlas.BITMAP_CONFIG_4444);
		}else{
			mFontAtlas.setConfig(TextureAtlas.BITMAP_CONFIG_8888);
		}
		
		// Three fonts of sizes 22, 42 and 52 with white fill and black outline colours; the season
		// handlers choose among them.
		mFontXmSmall = new Font(mTypeface, 0xFFFFFFFF, 0xFF000000, 22, false);
		mFontXm = new Font(mTypeface, 0xFFFFFFFF, 0xFF000000, 42, true);
		mFontHw = new Font(mTypefaceHw, 0xFFFFFFFF, 0xFF000000, 52, true);
		
		mFontAtlas.insert(mFontXm);
		mFontAtlas.insert(mFontHw);
		mFontAtlas.insert(mFontXmSmall);
	
		// Atlas regions come from the XML descriptors and are uploaded afterwards; getTexture
		// lookups only succeed after these load calls.
		mAtlas1.loadAtlasGenericXML("atlas1.xml");
		mAtlas2.loadAtlasGenericXML("atlas2.xml");
		
		TextureManager.load(mAtlas1);
		TextureManager.load(mAtlas2);
		
		TextureManager.load(mFontAtlas);
		
	}
	
	public static final Texture getTexture(String texture) { 
		return TextureManager.getTexture(texture);
	}
	
	@Override
	public void onLoadComplete() {
		// The background must exist before setSeasonStyle, which calls setBackground; DownFall
		// starts on the Valentine look and is reset by the later setSeasonStyle call.
		initBackgrounds();
		mCloudsHw = new Clouds(mAtlas1);
		mDownFall= new DownFall(getTexture("downfall.png"));
		mDownFall.setSeason(SEASON_2012_VALENTINES_DAY);
		mDownFall.start();
//START: ADVERTISEMET-------------------------
		setupAd();
//END: ADVERTISEMET---------------------------
		
		mMenuMain 						= new MainMenu(this);
		mMenuGameType 					= new GameTypeMenu(this,mAtlas1,mFontXm);
		mMenuPause 						= new PauseMenu(this,mAtlas1,mFontXm);
		mMenuExitPrompt 				= new ExitMenu(this);
		mMenuRate 						= new RateMenu(this);
		
		
		// Start of the seasons row: with the 480-wide fixed space x is (480-320)/2 = 80, and y is
		// 30 px above the vertical centre.
		int x=(Engine._fixedWidth-320)/2;
		int y=(Engine._fixedHalfHeight)-30;
		
		// Each time the seasons menu opens it returns to the Xmas look and stops the clouds, so
		// leaving a Fall game does not keep its scenery.
		mMenuSeasons = new SeasonsMenu(Game.this,getTexture("nav_dot_empty"),getTexture("nav_dot_filled")){
			@Override
			public void onShow() {
				setSeasonStyle(SEASON_2011_XMAS);				
				mCloudsHw.stop();
				super.onShow();
			}
		};
		
		mMenuSeasons.setTitle("CHOOSE A MOOD",mFontXm);
		
		Sprite spriteMenuItem=new Sprite(getTexture("xm_seasonbutton"));
		spriteMenuItem.scaleToRealAspect();

		// Subtracting half the scaled height centres each button vertically on y.
		spriteMenuItem.setXY(x, y-spriteMenuItem.getScaledHeight()/2);
		
		MenuObject item=new MenuObject(SEASON_2011_XMAS,spriteMenuItem,null,false);
		mMenuSeasons.addMenuObject(item);
		
		// The first button's width sets the spacing for all three: each next button starts
		// itemW+40 to the right, so with itemW=80 the buttons start at 80, 200 and 320.
		int itemW=(int)spriteMenuItem.getScaledWidth();
		x+=itemW+40;

		spriteMenuItem=new Sprite(getTexture("hw_seasonbutton"));
		spriteMenuItem.scaleToRealAspect();
		spriteMenuItem.setXY(x, y-spriteMenuItem.getScaledHeight()/2);
		
		item=new MenuObject(SEASON_2011_FALL,spriteMenuItem,null,false);
		mMenuSeasons.addMenuObject(item);
		
		x+=itemW+40;
		
		spriteMenuItem=new Sprite(getTexture("vd_seasonbutton"));
		spriteMenuItem.scaleToRealAspect();
		spriteMenuItem.setXY(x, y-spriteMenuItem.getScaledHeight()/2);
		
		item=new MenuObject(SEASON_2012_VALENTINES_DAY,spriteMenuItem,null,false);
		mMenuSeasons.addMenuObject(item);
		
		// Board gets the geometry constants above, the main atlas and this activity.
		mBoard = new Board( PUZZLE_X,PUZZLE_Y,
                			COLS,ROWS,
                			PIECE_W,PIECE_H,
                			mAtlas1,	this);
		
		mPopUpText = new PopUpText(mFontXm,true);
		mHud = new Hud(mAtlas1,mFontXm);
		mResultScreen = new ResultScreen(this);
//Sprites from atlas
		
		mSpriteMoon = new Sprite(getTexture("xm_moon.png"));
		mSpriteMoon.scaleToRealAspect();
		mSpriteMoon.setXY(Engine._fixedWidth-mSpriteMoon.getScaledWidth(), 0);
		addSprite( mSpriteMoon, 1);
		// Must follow creation of the menus, result screen, board and moon, because setSeasonStyle
		// restyles every one of them.
		setSeasonStyle(SEASON_DEFAULT);
	
		
		mMenuMain.setSoundButtonState( mSoundOn );
		
		// Local bests load first, so online responses that arrive later are only kept when higher
		// than the saved value.
		loadLocalScores();
		scoreLoopHelper = new ScoreLoopHelper(this,this);
		
		// Requests the online best for helper modes 1, 2, 3 and 0; onScoreLoopHelperResponce maps
		// each one back to a local slot pair.
		scoreLoopHelper.getOnlineHighScore(1);
		scoreLoopHelper.getOnlineHighScore(2);
		scoreLoopHelper.getOnlineHighScore(3);
		scoreLoopHelper.getOnlineHighScore(0);
		
		// Closing the leaderboard restores the state that was active before STATE_LEADERBOARD.
		mLeaderboard = new Leaderboard(this,contentLayout);
		mLeaderboard.setOnCloseEvent(new Leaderboard.OnCloseEvent() {
			@Override
			public void onClose() {
				setState(mGameStatePrev);
			}
		});
		
		setState(STATE_MAIN_MENU);
		onFlurryEvent("App started!!!");
	}
	
	
	
	protected void addToScore(int score) {
		mHud.addToScore(score);
	}
	
	/**
	 * Resets play time and HUD score, then enters STATE_START_GAME; the next onGameLoop tick moves
	 * to STATE_IN_GAME.
	 */
	private void startGame(byte gameMode) {
		mPlayTimeMillis = 0;
		mHud.resetScore();
		mGameMode = gameMode;
		setState( STATE_START_GAME );
	}
	
	
	/**
	 * Runs the exit step of the old state, which only hides the result screen after
	 * STATE_GAMEOVER, then the entry step of the new one. The old state is kept in mGameStatePrev.
	 */
	void setState(byte newState) {
		mGameStatePrev = mGameState;
		switch (mGameState) {
			case STATE_GAMEOVER:
				mResultScreen.setVisible(false);
				break;
				
			default:
				break;
		}
		
		mGameState = newState;
		
		switch (mGameState) {
		case STATE_MAIN_MENU:
			// Returning from another season restores the Xmas look, stops the clouds and removes
			// every object on engine layer 0; when already Xmas, none of this runs.
			if( mSeason != SEASON_2011_XMAS){
				setSeasonStyle(SEASON_2011_XMAS);
				mCloudsHw.stop();
				Engine.getInstance().getLayer( 0 ).killAllObject();
			}
			mEngine.showMenu( mMenuMain );
			break;

		case STATE_PAUSE_MENU:
			mEngine.showMenu( mMenuPause );
			break;
				
		case STATE_START_GAME:
			mHud.setVisible(true);
			// The board receives the mode chosen in startGame; mHud was reset there.
			mBoard.start(mGameMode);
			break;
		case STATE_RESUME_GAME:
			mEngine.closeMenu();
			break;
		case STATE_GAMEOVER:
			// saveScores runs before setValues so the shown best already includes this run: with a
			// stored best of 500 and a score of 700, slot 0 becomes 700 and 700 is shown.
			saveScores(); //CHECK FOR NEW SCORES
			mResultScreen.setValues(mScore, getBestScore(mGameMode),mLevel,mPlayTimeMillis/1000);
			mResultScreen.setVisible(true);
			mBoard.clean();
			mPopUpText.clean();
			mHud.setVisible(false);
			break;
		case STATE_LEADERBOARD:
			// The leaderboard opens first and then the engine menu closes.
			showHiScores();
			mEngine.closeMenu();
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Clears the board and popups before startGame, so the new run does not start over the old
	 * pieces.
	 */
	void restartGame() {
		mBoard.clean();
		mPopUpText.clean();
		startGame(mGameMode);
	}
	

	/**
	 * Dispatches by menu class. Several branches set an exit action and then call closeMenu, so
	 * the state change runs when the menu has finished closing, not at once.
	 */
	@Override public void onMenuObjectTouchUp(final Menu menu, final MenuObject menuObject) {
		
		if (menu instanceof PauseMenu) {
			switch (menuObject.mId) {
				case PauseMenu.MENU_BUTTON_RESUME: 
					setState(STATE_RESUME_GAME);
					onFlurryEvent("Resume btn");
					break;
				case PauseMenu.MENU_BUTTON_RESTART:
					// Records the abandoned run's score before it is replaced by the restart.
					saveScores();
					menu.setOnExitAction(new Action() {
						@Override
						public void execute() {
							restartGame();
						}
					});
					mEngine.closeMenu();
					onFlurryEvent("Restart btn");
					break;
				case PauseMenu.MENU_BUTTON_BACK_TO_MAIN_MENU:
					// Hides the HUD and clears popups right away, while the switch to the main
					// menu waits for the menu's exit action.
					mHud.setVisible(false);
					saveScores();
					mPopUpText.clean();
					menu.setOnExitAction(new Action() {
						@Override
						public void execute() {
							setState(STATE_MAIN_MENU);
						}
					});
					mEngine.closeMenu();
					mBoard.clean();
					
					SoundManager.stopMusic();
					onFlurryEvent("To main menu btn");
					break;
			}
			
			
		} else if (menu instanceof MainMenu) {
			switch (menuObject.mId) {
				case MainMenu.MENU_BUTTON_NEW_GAME:
					menu.gotoMenu(mMenuSeasons);
					onFlurryEvent("Play btn");
					break;
		
				case MainMenu.MENU_BUTTON_SCORELOOP:
					// Tab 0 makes showHiScores open the leaderboard's default view.
					_highscoreTab = 0;
					menu.setOnExitAction(new Action() {
						@Override
						public void execute() {
							setState(STATE_LEADERBOARD);
						}
					});
					mEngine.closeMenu();
					onFlurryEvent("Highscores btn");
					break;
		
		case MainMenu.MENU_BUTTON_SOUND:
			// The toggle's new state sets the flag; turning on plays a sound as feedback, and
			// turning off stops music at once.
			if( ((MenuToggle)menuObject).getState() ){
				mSoundOn = true;
				playSound(SoundManager.SFX_SUCCESS);
			}else{
				mSoundOn = false;
				SoundManager.stopMusic();
			}
			break;
			
		case MainMenu.MENU_BUTTON_SHARE:
			onFlurryEvent("Share btn");
		    // Plain-text ACTION_SEND sent through a chooser so the user picks the target app.
		    Intent sendIntent = new Intent(Intent.ACTION_SEND);
		    sendIntent.setType("text/plain");
		    
		    sendIntent.putExtra(Intent.EXTRA_TEXT, "Jewels Seasons is a fun and addictive match-3 puzzle game inspired by holidays.\n" +
		    		"market://details?id=com.briveren.jewelsseasons");
		    startActivity(Intent.createChooser(sendIntent, "Share via"));
			break;
				case MainMenu.MENU_BUTTON_RATE:
					menu.gotoMenu(mMenuRate);
					onFlurryEvent("Rate btn");
					break;
					
				

				default:
					break;
			}
			
		} else if (menu instanceof GameTypeMenu) {
			// Every GameTypeMenu object id is taken as a game mode byte, and the same id indexes
			// Const.GAME_MODE_NAME for the event name.
			menu.setOnExitAction(new Action() {
				@Override
				public void execute() {
					startGame((byte)menuObject.mId);
				}
			});
			mEngine.closeMenu();
			
			onFlurryEvent("Started Game Mode: " + Const.GAME_MODE_NAME[menuObject.mId]);
			
		} else if (menu instanceof SeasonsMenu) {
			SoundManager.stopMusic();
			
			// setSeasonStyle runs before the switch because the mHud.setStyle calls below read the
			// updated mSeason.
			setSeasonStyle(menuObject.mId);
			menu.gotoMenu(mMenuGameType);
			switch(menuObject.mId){
			 	default:
			 	break;
				case SEASON_2011_FALL:
					mPopUpText.setFont(mFontHw);
					mCloudsHw.start();
					mHud.setColor(Game.FONT_COLOR_SEASON_2011_FALL);
					mHud.setFont(mFontHw);
					mHud.setStyle(mSeason,mFontHw);
				
					onFlurryEvent("Fall season btn");
				break;
				case SEASON_2011_XMAS:
					mPopUpText.setFont(mFontXm);
					mHud.setColor(Game.FONT_COLOR_SEASON_2011_XMAS);
					mHud.setFont(mFontXm);
					mHud.setStyle(mSeason,mFontXmSmall);
					
					onFlurryEvent("Xmas season btn");
				break;
				case SEASON_2012_VALENTINES_DAY:
					mPopUpText.setFont(mFontXm);
					mHud.setColor(Game.FONT_COLOR_SEASON_2012_VALENTINES_DAY);
					mHud.setFont(mFontXm);
					mHud.setStyle(mSeason,mFontXmSmall);
					
					onFlurryEvent("Valentine season btn");
				break;
			}
			
		} else if (menu instanceof RateMenu) {
			
			switch (menuObject.mId) {
				case RateMenu.MENU_YES:
					onFlurryEvent("Rate YES btn");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The default label shares the MARKET_ANDROID branch, so unknown market values
					// open the same store entry.
					switch(mMarket){
					default:
					case MARKET_ANDROID:						
						intent.setData(Uri.parse("market://details?id=com.briveren.jewelsseasons"));
						// Without a store app to take the link, nothing happens.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					break;	
					case MARKET_SAMSUNG:						
				        // Tries the store's own URI scheme first, then a web page; if both fail
				        // the rate button does nothing.
				        try {
			                intent.setData(Uri.parse("samsungapps://ProductDetail/com.briveren.jewelsseasons"));
			                startActivity(intent);
			            } catch (Exception e) {
			            	try {
				                intent.setData(Uri.parse("http://www.samsungapps.com/topApps/topAppsDetail.as?productId=YOUR_SAMSUNG_PRODUCT_ID"));
				                startActivity(intent);
				            } catch (Exception e1) {
				            	
				            }
			            }					
					break;	
					case MARKET_AMAZON:
						intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.briveren.jewelsseasons"));
						startActivity(intent);
					break;												
					}

					break;
				case RateMenu.MENU_NO:
					onFlurryEvent("Rate NO btn");
					menu.goToPrevious();
					break;
			}
		} else if (menu instanceof ExitMenu) {
			switch (menuObject.mId) {
				case ExitMenu.MENU_YES:
					onFlurryEvent("Exit YES btn");
					// Ends the whole process right away, so onPause saving does not run on this
					// path.
					android.os.Process.killProcess( android.os.Process.myPid());
					break;
				case ExitMenu.MENU_NO:
					onFlurryEvent("Exit NO btn");
					menu.goToPrevious();
					break;
			}
		}
	}
	
	
	/**
	 * Acts only on a change of season. It restarts DownFall, swaps the background, hides the moon
	 * (shown again only for Fall) and sets the textures, fonts and colours of pause menu,
	 * game-type menu, result screen and progress bar.
	 */
	private void setSeasonStyle(int style){
		if(style != mSeason){
			mSeason = style;
			
			mDownFall.stop();
			mDownFall.setSeason(mSeason);
			mDownFall.start();
			
			setBackground(style);
			
			mSpriteMoon.setVisible(false);
			
			switch(style){
				case SEASON_2011_FALL:
					mSpriteMoon.setTexture(Game.getTexture("hw_moon.png"));
					mSpriteMoon.setVisible(true);
					
					mMenuPause.setStyle(getTexture("hw_menu_button_up"),mFontHw,Game.FONT_COLOR_SEASON_2011_FALL);
					mMenuGameType.setStyle(getTexture("hw_menu_button_up"),mFontHw,Game.FONT_COLOR_SEASON_2011_FALL);
					
					mResultScreen.setResultScreenFontColor(Game.FONT_COLOR_SEASON_2011_FALL);
					mResultScreen.setResultScreenFont(mFontHw, mFontXmSmall);
					mResultScreen.setButtonsTexture(getTexture("btn_small_hw.png"), getTexture("btn_small_hw.png"), getTexture("btn_small_hw.png"));
					
					mBoard.setProgressBarStyle(getTexture("hw_barcover.png"),getTexture("hw_bar.png"));
				break;
				case SEASON_2011_XMAS:
					mMenuPause.setStyle(getTexture("xm_menu_button_up"),mFontXm,Game.FONT_COLOR_SEASON_2011_XMAS);
					mMenuGameType.setStyle(getTexture("xm_menu_button_up"),mFontXm,Game.FONT_COLOR_SEASON_2011_XMAS);
					
					mResultScreen.setResultScreenFontColor(Game.FONT_COLOR_SEASON_2011_XMAS);
					mResultScreen.setResultScreenFont(mFontXm, mFontXmSmall);
					mResultScreen.setButtonsTexture(getTexture("btn_small_pink.png"), getTexture("btn_small_green.png"), getTexture("btn_small_blue.png"));
					
					mBoard.setProgressBarStyle(getTexture("hw_barcover.png"),getTexture("xm_bar.png"));
				break;
				case SEASON_2012_VALENTINES_DAY:
					mMenuPause.setStyle(getTexture("vd_menu_button_up"),mFontXm,Game.FONT_COLOR_SEASON_2012_VALENTINES_DAY);
					mMenuGameType.setStyle(getTexture("vd_menu_button_up"),mFontXm,Game.FONT_COLOR_SEASON_2012_VALENTINES_DAY);
					
					mResultScreen.setResultScreenFontColor(Game.FONT_COLOR_SEASON_2012_VALENTINES_DAY);
					mResultScreen.setResultScreenFont(mFontXm, mFontXmSmall);
					mResultScreen.setButtonsTexture(getTexture("btn_small_pink.png"), getTexture("btn_small_green.png"), getTexture("btn_small_blue.png"));
					
					mBoard.setProgressBarStyle(getTexture("hw_barcover.png"),getTexture("vd_bar.png"));
				break;
				default:
				break;
			}
		}
	}
	
	
	/**
	 * Registers the single GameBackground with the engine; setBackground only changes its style
	 * afterwards.
	 */
	private void initBackgrounds() {
		mBackground = new GameBackground();
		mEngine.setBackground( mBackground );
	}
	
	private GameBackground mBackground;
	private void setBackground(int style){
		mBackground.setStyle(style);
	}
	
	
	public void showHiScores() {
		if(_highscoreTab==0){
			mLeaderboard.show();
		}
		else{
			mLeaderboard.show(_highscoreTab,_highscoreMode);
		}
	}
	
	
	
	private void playMenuMusic() {
		if( mSoundOn ){		
			SoundManager.playMusic(this, "sounds/mainloop.ogg", true);			
		}
	}
	
	protected void playSound(int soundId) {
		if( mSoundOn ){
			SoundManager.playSound(soundId);
		}
	}
	
	/**
	 * Both flags default to true when the preference is missing.
	 */
	private void loadPreferences() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		mVibraOn	= settings.getBoolean(PREFS_KEY_VIBRA_ON, true);
		mSoundOn	= settings.getBoolean(PREFS_KEY_SOUND_ON, true);
	}
	
	/**
	 * Also lifts mBestScore to mScore when higher; commit writes the two flags before returning.
	 */
	private void savePreferences() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		/*	RECORDS	*/
		if( mScore > mBestScore ){
			mBestScore = mScore;
		}

		editor
			.putBoolean(PREFS_KEY_SOUND_ON,	mSoundOn)
			.putBoolean(PREFS_KEY_VIBRA_ON,	mVibraOn)
			.commit();
	}
	

	/**
	 * Runs every tick whatever the game state, so scenery keeps moving behind menus.
	 */
	@Override
	public void onEnvironmentLoop(long elapsedTime) {
		mDownFall.update(elapsedTime);
		mCloudsHw.update(elapsedTime);
		
		mBackground.update(elapsedTime);
	}
	
	/**
	 * Only STATE_IN_GAME updates HUD and board; the START and RESUME states last one tick and then
	 * enter IN_GAME, which leaves time for the engine's menu close.
	 */
	@Override
	public void onGameLoop(long elapsedTime) {

		switch( mGameState ){
		case STATE_IN_GAME:
			
			mHud.update();
			mBoard.update(elapsedTime);
			break;
		case STATE_START_GAME:
		case STATE_RESUME_GAME:
			setState( STATE_IN_GAME );
			break;
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		SoundManager.stopMusic();
		switch (mGameState) {
		case STATE_IN_GAME:
			setState( STATE_PAUSE_MENU );
			break;
		}
		
		savePreferences();
		saveLocalScores();
	};
	
	/**
	 * No state change happens on resume, so a game paused in onPause stays in the pause menu until
	 * the player resumes.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		switch( mGameState ){
		case STATE_IN_GAME:
			break;
		}
	};
	
	
	@Override
	public void onTouchUp(int x, int y, boolean hotspot) {
		// Touches go to the board only in STATE_IN_GAME and never while the engine is loading.
		if (!Engine.getInstance().isLoading()) {
			switch (mGameState) {
			case STATE_IN_GAME:
				mBoard.onTouchUp(x,y,hotspot);
				break;

			}
		}
	}

	@Override
	public void onTouchDown(int x, int y, boolean hotspot) {
		if (!Engine.getInstance().isLoading()) {
			switch (mGameState) {
			case STATE_IN_GAME:
				mBoard.onTouchDown(x,y,hotspot);
				break;
			}
		}
	}

	@Override
	public void onTouch(int x, int y, boolean hotspot) {
		if (!Engine.getInstance().isLoading()) {
			switch (mGameState) {
			case STATE_IN_GAME:
				mBoard.onTouch(x,y,hotspot);
				break;
			}
		}
	}

	@Override
	public boolean onGameKeyDown(int keyCode, KeyEvent event) {
		
		super.onGameKeyDown(keyCode, event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_MENU:
					switch( mGameState ){
					case STATE_IN_GAME:
						setState( STATE_PAUSE_MENU );
						return true;
					case STATE_PAUSE_MENU:
						setState( STATE_RESUME_GAME );
						return true;	
					case STATE_LEADERBOARD:
						mLeaderboard.close();
						return true;	
					}
					break;
			}		
		}
		return false;
	}	

	@Override
	public boolean showOnExitDialog() {
		Engine.getInstance().getActiveMenu().gotoMenu(mMenuExitPrompt);
		return true;
	}
	
//START: ADVERTISEMET---------------------------
	
	private void setupAd() {
		// Loads a layout holding a banner pane and a content pane. The banner is created only when
		// its pane is found, and the layout is then added over the activity.
		final LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
		LinearLayout bannerLayout = (LinearLayout) root.findViewById(R.id.ad_layout_ad_pane);
		contentLayout = (LinearLayout) root.findViewById(R.id.ad_layout_content_pane);

		if (bannerLayout == null) {
			System.out.println("bannerLayout == null");
		} else {
			// Create the ad and start loading it.
			mAd = new Advertisement(this, Engine._screenWidth, "YOUR_ADMOB_PUBLISHER_ID", bannerLayout);
			// Ad height is taken in real pixels of this device, not fixed-space units.
			Game.AD_HEIGHT = mAd.adSize.getHeightInPixels(this);
		}


		
		// Attach the ad to the interface.
		this.postToHandler(new Runnable() {
			public void run() {
				mInstance.addContentView(root, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner before the activity is torn down; mAd is null when no banner pane
		// was found.
		if (mAd != null) {
			mAd.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Posts to the view so setText runs on the view's own thread; a null view is ignored.
	 */
	private void setTextViewText(final TextView tv, final String text){
		if(tv != null) {
			tv.post(new Runnable(){
				public void run(){
					tv.setText(text.toCharArray(), 0, text.length());
				}
			});
		}
	}

	/**
	 * Display or hide layout
	 * 
	 * @param view
	 *            layout to change
	 * @param visibility
	 *            Visibility to set. Valid parameters: GONE, INVISIBLE, VISIBLE
	 */
	public static final void setViewVisibility(final View view, final int visibility){
		if(view != null) {
			view.post(new Runnable(){
				public void run(){
					view.setVisibility(visibility);
				}
			});
		}
	}
//END: ADVERTISEMET---------------------------

	
	
	/*		SCORELOOP STUFF						 		*/
	
	public void onScoreSubmit(int status, Exception error) {
		
	}
	
	
	/**
	 * Maps the local mode through Const.SCORELOOP_MODE_ALIAS before posting.
	 */
	private void postToScoreloop(double scoreValue, int mode, int level) {
		mLeaderboard.postScore(scoreValue,Const.SCORELOOP_MODE_ALIAS[mode], level);
	}

	/*		S A V I N G  							*/
	
	private ScoreLoopHelper scoreLoopHelper;
	
	/**
	 * Skips infinite mode and scores of 0 or less. The stored best and its level change only for a
	 * strictly higher score, but every positive score is posted online. Example: mode 1 with best
	 * 300 and score 250 keeps slots 2 and 3 and still posts 250.
	 */
	protected void saveScores(){
		if( mGameMode != Const.GAME_MODE_INFINITE ){
			if( mScore>0 ){
				int scoreIndex=mGameMode*2;
				int levelIndex=(mGameMode*2)+1;
				if(mScore > mBestScores[scoreIndex]){			
					mBestScores[scoreIndex]=mScore;
					mBestScores[levelIndex]=mLevel;
				}
			
				postToScoreloop(mScore, mGameMode, mLevel);
			}
		}
	}
	
	/**
	 * Reads the score slot mode*2; mode 3 reads slot 6.
	 */
	int getBestScore(int gameMode){
		return mBestScores[gameMode*2];
	}
	
	/**
	 * Plays the success sound, then saves scores and shows the result screen through the state
	 * change.
	 */
	public void gameOver() {
		playSound(SoundManager.SFX_SUCCESS);
		setState( STATE_GAMEOVER );
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The same low-SDK alert is built for every dialog id.
		return createLowSdkAlertDialog();
	}

	
	private Dialog createLowSdkAlertDialog() {
		DialogInterface.OnClickListener noActionMenuListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int whichButton) {
				// do nothing
			}
		};
		
		return new AlertDialog.Builder(this)
			.setMessage(R.string.Low_SDK)
			.setNeutralButton(R.string.Close, noActionMenuListener)
			.create();
	}
	
	/**
	 * Writes score, progress percent and game state as int blocks followed by the raw board bytes.
	 * Modes other than the three known ones fall back to the classic file name.
	 */
	protected void saveGame(int classicScore, int classicProgressBarPercent, byte gameMode, byte gameState, byte[] board){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String fileName = CLASSIC_MODE_SAVE;
		
		switch(gameMode){
		case Const.GAME_MODE_CLASSIC:
			fileName = CLASSIC_MODE_SAVE;
			break;
		case Const.GAME_MODE_TIMED:
			fileName = TIMED_MODE_SAVE;
			break;
		case Const.GAME_MODE_INFINITE:
			fileName = INFINITE_MODE_SAVE;
			break;
		}

		try {
			baos.write(Utils.intToByteArray(classicScore));
			baos.write(Utils.intToByteArray(classicProgressBarPercent));
			baos.write(Utils.intToByteArray(gameState));
			baos.write(board);
			
			saveByteArrayToFile(fileName, baos.toByteArray());
		} catch(Exception e) {
			e.printStackTrace();
		}
		closeOutputStream(baos);
	}
	
	/**
	 * Reads back the three 4-byte header ints and then reads the rest of the file without keeping
	 * it; the values are only printed.
	 */
	private void loadGame(String fileName){
		try {
			FileInputStream fis = openFileInput(fileName);
			byte[] buffer1 = new byte[4];
			
			fis.read(buffer1, 0, buffer1.length);
			int score = Utils.byteArrayToInt(buffer1);
			
			fis.read(buffer1, 0, buffer1.length);
			int progressBarPercent = Utils.byteArrayToInt(buffer1);
			
			fis.read(buffer1, 0, buffer1.length);
			int boardState = Utils.byteArrayToInt(buffer1);
			
			buffer1 = new byte[64];
			int len;
			while ((len = fis.read(buffer1)) > 0) {
				// drain the rest of the file
			}
			System.out.println("score:"+score);
			System.out.println("progressBarPercent:"+progressBarPercent);
			System.out.println("boardState:"+boardState);
			System.out.println("buffer.length:"+buffer1.length);
			System.out.println("len:"+len);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	
	//---BEST SCORES
	void saveLocalScores(){
		// Writes all eight slots in index order, giving 32 bytes when each int takes 4.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			for( int i = 0; i < mBestScores.length; i++){
				baos.write(Utils.intToByteArray(mBestScores[i]));
			}
			
			saveByteArrayToFile(LOCAL_SCORES, baos.toByteArray());
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			if( baos != null )baos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs at least 4 bytes; each complete 4-byte group fills the next slot and a trailing
	 * partial group is skipped, so 34 bytes give 8 ints with the last 2 bytes ignored.
	 */
	void loadLocalScores(){
		int count = 0;
		
		byte[] b = loadByteArrayFromFile(LOCAL_SCORES);
		
		if( b != null && b.length > 3){
			for(int i = 0; i < b.length; i+=4){
				if( i+3 < b.length ){
					mBestScores[count] = Utils.byteArrayToInt(new byte[]{ b[i], b[i+1], b[i+2], b[i+3]} );
					count++;
				}
			}
		}
	}
	//---LOADING
	byte[] loadByteArrayFromFile(String fileName){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = null ;
		byte[] ret = null;
		try {
			fis = openFileInput(fileName);
			byte[] buffer1 = new byte[4];
			int len;
			while( (len = fis.read(buffer1)) > 0) {
				baos.write(buffer1, 0,len);
			}
			ret = baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = null;
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		
		closeInputStream(fis);
		closeOutputStream(baos);
		
		return ret;
	}
	
	/**
	 * Closes quietly: null is ignored and a close error is only printed.
	 */
	public static final synchronized void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final synchronized void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//---SAVING
	private void saveByteArrayToFile(String fileName, byte[] array){
		FileOutputStream fos =null;
		try {
			fos = openFileOutput(fileName, MODE_PRIVATE);

			fos.write(array);
			fos.flush();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		closeOutputStream(fos);
	}

	@Override
	public void onScoreLoopHelperResponce(int rank, int result, int minorResult,
			int mode, int level) {
		
			// Maps the helper's mode to a local mode, 0 to 1, 1 to 2, 2 to 3 and 3 to 0. So helper
			// mode 0 updates slots 2 and 3, and minorResult is stored as the level.
			int[] GAME_MODE_ALIAS = {1, 2, 3, 0};
			int scoreIndex=GAME_MODE_ALIAS[mode]*2;
			int levelIndex=(GAME_MODE_ALIAS[mode]*2)+1;
			
			if( scoreIndex < mBestScores.length && levelIndex < mBestScores.length 
					&& scoreIndex > -1 && levelIndex > -1
					){//weak check, but still some check
				// As in saveScores, only a higher online value replaces the stored best.
				if(result > mBestScores[scoreIndex]){
					mBestScores[scoreIndex]=result;
					mBestScores[levelIndex]=minorResult;
				}
			}else{
				System.out.println("ERROR IN: onScoreLoopHelperResponce");
			}
	}
	
	/**
	 * Draws the season backdrop: either a flat colour sprite or the Xmas image, plus an optional
	 * foreground scenery sprite. For Xmas and Valentine it also runs rotating triangle rays.
	 */
	private class GameBackground extends Background {

		private BackgroundEnvironmentXmas mBackEnvXmas = new BackgroundEnvironmentXmas();
		private BackgroundEnvironmentValentine mBackEnvValentines = new BackgroundEnvironmentValentine();
		
		private Sprite mBackground;
		private Drawable mEnv;
		private Sprite[] mSprite = new Sprite[4];
		private Sprite mXmasBack = new Sprite(getTexture("backgroung_xm.png"));
		
		public GameBackground(){
			mBackground = mXmasBack;
			
			// Sized to the real screen and scaled by fixed/screen ratios so it fills the fixed
			// space; setStyle changes its colour for each season.
			mSprite[0] = new Sprite(0,0,Engine._screenWidth,Engine._screenHeight);
			mSprite[0].setScale((float)Engine._fixedWidth/Engine._screenWidth, (float)Engine._fixedHeight/Engine._screenHeight);
			mSprite[0].setColor(25f/255f, 100f/255f, 160f/255f, 1f);		
			mSprite[1] = new Sprite(getTexture("xm_background.png"));
			// Bottom-aligned: y is the fixed height minus the sprite's height.
			mSprite[1].setXY(0, Engine._fixedHeight-mSprite[1].getHeight());
			mSprite[2] = new Sprite(getTexture("hw_background.png"));
			mSprite[2].setXY(0, Engine._fixedHeight-mSprite[2].getHeight());
			mSprite[3] = new Sprite(getTexture("particle_star.png"));
			mSprite[3].mSetTexParam=true;
			mSprite[3].setWidth(Engine._fixedWidth);
			mSprite[3].setHeight(Engine._fixedHeight);
			mSprite[3].setScale((float)Engine._fixedWidth/Engine._screenWidth, (float)Engine._fixedHeight/Engine._screenHeight);

		}
		
		void setStyle(int style){
			switch(style){
			case SEASON_2011_FALL:
				mSprite[0].setColor( (11f/255f), (88f/255f), (95f/255f), 1f);
				mBackground = mSprite[0];
				mEnv = mSprite[2];
				break;
			case SEASON_2011_XMAS:
				mSprite[0].setColor( (89f/255f), (145f/255f), (197f/255f), 1f);
	
				// Screens 240 px wide or narrower, and non-888 surfaces, get the flat colour
				// sprite instead of the Xmas image.
				if(Engine._screenWidth <= 240 || !OGLSurfaceView.SELLECTED_EGL_CONFIG.startsWith("888")){
					mBackground = mSprite[0];				
				}else{
					mBackground = mXmasBack;
				}
				
				mEnv = mSprite[1];
				break;
			case SEASON_2012_VALENTINES_DAY:
				mSprite[0].setColor( (75f/255f), (0f/255f), (90f/255f), 1);
				mBackground = mSprite[0];
				// Valentine has no scenery sprite, so drawFrame skips that step.
				mEnv = null;
			break;
			}
		}
		
		
		public void update( long elapsedTime ){
			
			// Switches on the outer mSeason, not the last style passed to setStyle; Fall has no
			// ray animation.
			switch( mSeason ){
			case SEASON_2011_XMAS:
				mBackEnvXmas.update( elapsedTime );
				break;
			case SEASON_2012_VALENTINES_DAY:
				mBackEnvValentines.update(elapsedTime);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void drawFrame(GL10 gl) {
			// Draw order: backdrop first, then Valentine rays, then scenery on top.
			mBackground.drawFrame(gl);
			
			switch( mSeason ){
			case SEASON_2012_VALENTINES_DAY:
				
				mBackEnvValentines.drawFrame(gl);
				break;
			default:
				break;
			}
			
			
			if( mEnv != null ){
				mEnv.drawFrame(gl);
			}
		}
		/**
		 * Twelve points 30 degrees apart around a centre at half width and y=344. Consecutive
		 * pairs make six wedges from the centre, so wedges at 0 to 30, 60 to 90 and so on cover
		 * half the circle.
		 */
		private class BackgroundEnvironmentValentine {
			int PARTICLE_AMOUNT=12;
			Vector2D[] position = new Vector2D[10];
			Triangle[] triangle = new Triangle[PARTICLE_AMOUNT/2];
			
			float[] colors=new float[12]; 

			private float mRotation = 0;
			private float mTimeDiff;
			float x,y;
			
			public BackgroundEnvironmentValentine(){
				if(OGLSurfaceView.SELLECTED_EGL_CONFIG.startsWith("888")){

					colors[0]=(75f/255f);
					colors[1]=(0f/255f);
					colors[2]=(90f/255f);
					colors[3]=1f;
				}
				else{
					colors[0]=(107f/255f);
					colors[1]=(32f/255f);
					colors[2]=(122f/255f);
					colors[3]=1f;
				}
				colors[4]=(135f/255f);
				colors[5]=(70f/255f);
				colors[6]=(160f/255f);
				colors[7]=1f;
				
				colors[8]=(115f/255f);
				colors[9]=(40f/255f);
				colors[10]=(130f/255f);
				colors[11]=1f;

				float cx=Engine._fixedHalfWidth;
				float cy=472-128; 
				// A radius of half the fixed height plus 100 reaches past the screen edges, so the
				// wedges look like endless rays.
				int r=Engine._fixedHalfHeight+100;

				int step=30;
				for(int i=0;i<PARTICLE_AMOUNT;i++){
					int deg=i*step;
					deg%=360;
					
					x=FloatMath.cos((float)Math.toRadians(deg))*r+cx;
					y=FloatMath.sin((float)Math.toRadians(deg))*r+(cy);
					
					if(i%2==0){
						triangle[i/2]=new Triangle((int)cx,(int)cy,(int)x,(int)y,(int)x,(int)y);
						triangle[i/2].setVertecesColors(colors);
					}
					else{
						triangle[i/2].mX3 = (int)x;
						triangle[i/2].mY3 = (int)y;
					}
				}
				
			}
			
			public void update(long elapsedTime ){
				mTimeDiff = elapsedTime / 1000f;
				// Adds 2 degrees per second, wrapping at 360; after 500 ms it is 1 degree, and the
				// value goes into each triangle's _rotation.
				mRotation+=mTimeDiff*2;
				mRotation%=360;
				
				for(int i=0;i<triangle.length;i++){
					triangle[i]._rotation = mRotation;
				}
				
			}
			
			public void drawFrame( GL10 gl ){
	
				for(int i=0;i<triangle.length;i++)
					triangle[i].drawFrame(gl);
			}
		}

		/**
		 * Twenty-six points 15 degrees apart around (half width, 650) with radius half height plus
		 * 400. Pairs make 13 wedges, each 15 degrees wide, every 30 degrees.
		 */
		private class BackgroundEnvironmentXmas {
			int PARTICLE_AMOUNT=26;
			Vector2D[] position = new Vector2D[10];
			Triangle[] triangle = new Triangle[PARTICLE_AMOUNT/2];
			
			float[] colors=new float[12]; 

			private float mRotation = 0;
			private float mTimeDiff;
			float x,y;
			
			public BackgroundEnvironmentXmas(){
				if(OGLSurfaceView.SELLECTED_EGL_CONFIG.startsWith("888")){

					colors[0]=(25f/255f);
					colors[1]=(100f/255f);
					colors[2]=(160f/255f);
					colors[3]=1f;
				}
				else{
					colors[0]=(57f/255f);
					colors[1]=(123f/255f);
					colors[2]=(170f/255f);
					colors[3]=1f;
				}
				colors[4]=(57f/255f);
				colors[5]=(123f/255f);
				colors[6]=(170f/255f);
				colors[7]=1f;
				
				colors[8]=(57f/255f);
				colors[9]=(123f/255f);
				colors[10]=(170f/255f);
				colors[11]=1f;

				float cx=Engine._fixedHalfWidth;
				float cy=650; 
				int r=Engine._fixedHalfHeight+400;

				int step=15;
				for(int i=0;i<PARTICLE_AMOUNT;i++){
					int deg=i*step;
					deg%=360;
					
					x=FloatMath.cos((float)Math.toRadians(deg))*r+cx;
					y=FloatMath.sin((float)Math.toRadians(deg))*r+(cy);
					
					if(i%2==0){
						triangle[i/2]=new Triangle((int)cx,(int)cy,(int)x,(int)y,(int)x,(int)y);
						triangle[i/2].setVertecesColors(colors);
					}
					else{
						triangle[i/2].mX3 = (int)x;
						triangle[i/2].mY3 = (int)y;
					}
				}
				
			}
			
			/**
			 * Rebuilds each point every tick rather than rotating: angles move 4 degrees per
			 * second. The spacing here is 14, so once updating starts the wedges are 14 degrees
			 * wide every 28 degrees.
			 */
			public void update(long elapsedTime ){
				mTimeDiff = elapsedTime / 1000f;
				
				int step=14;
				
				float cx=Engine._fixedHalfWidth;
				float cy=650;
				int r=Engine._fixedHalfHeight+400;
				
				mRotation+=mTimeDiff*4;
				mRotation%=360;

				
				for(int i=0;i<PARTICLE_AMOUNT;i++){
					float deg=i*step+mRotation;
					deg%=360;
					
					x=FloatMath.cos((float)Math.toRadians(deg))*r+cx;
					y=FloatMath.sin((float)Math.toRadians(deg))*r+(cy);
							
					if(i%2==0){
						triangle[i/2].mX2 = (int)x;
						triangle[i/2].mY2 = (int)y;
					}
					else{
						triangle[i/2].mX3 = (int)x;
						triangle[i/2].mY3 = (int)y;
					}
				}
			}
			
			/**
			 * Draws a wedge only when both outer points lie less than 150 px below the centre's y,
			 * which is 650, so both must have y under 800.
			 */
			public void drawFrame( GL10 gl ){
				for(int i=0;i<triangle.length;i++)
					if(triangle[i].mY2<triangle[i].mY1+150 && triangle[i].mY3<triangle[i].mY1+150)
					triangle[i].drawFrame(gl);
				
			}
		}

	}

}
