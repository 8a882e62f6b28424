/*
 * Builds the game-over overlay: a dimmed backdrop, a title, a column of labels beside a column of
 * values, and three buttons with centred icons and captions beneath them. The constructor creates
 * every piece hidden, and registers the backdrop, labels, values and title with the game once.
 * After that, setVisible shows or hides those pieces and adds or removes the buttons, captions and
 * icons from the engine scene. setValues fills the value column, and the other setters restyle the
 * pieces in place. Each button hands control back to Game, either by changing its state or by
 * restarting.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.objects.NewMenuButton;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureManager;

import javax.microedition.khronos.opengles.GL10;

public class ResultScreen {

	private Text mTextResultScreenTitle;
	private Text[] mResultScreenText0;
	private Text[] mResultScreenText1;
	private Sprite mBackGround;
	private Game mGame;
	private NewMenuButton mButtonRsMain;
	private NewMenuButton mButtonRsHighScores;
	private NewMenuButton mButtonRsRestart;

	private Sprite[] _icons;
	private Text[] _textMain;
	
	public ResultScreen(Game game) {
		this.mGame = game;
		this.initResultScreen();
	}

	/**
	 * Centres the icon on the button by offsetting each axis by half the size difference; for
	 * example, a button 100 wide with an icon 60 wide puts the icon 20 in from the button's left
	 * edge. It needs _icons allocated and the button already built.
	 */
	private void initIcon(Sprite button, int index, String path) {
		this._icons[index] = new Sprite(TextureManager.getTexture(path));
		this._icons[index].setXY(button.getX() + ((button.getWidth() - this._icons[index].getWidth()) / 2), button.getY() + ((button.getHeight() - this._icons[index].getHeight()) / 2));
	}

	private void initResultScreen() {
	    
	    // The three buttons differ in their second argument: 60 here, (fixedWidth - width) / 2 for
	    // high scores, and fixedWidth - 60 - width for restart. All three use this button's scaled
	    // width, which keeps the outer margins equal.
	    this.mButtonRsMain = new NewMenuButton(20,60,480,Game.getTexture("btn_small_pink.png"),Game.getTexture("btn_small_pink.png"),null);
		// Buttons stay hidden and out of the scene until setVisible(true).
		this.mButtonRsMain.setVisible(false);
        this.mButtonRsMain.setOnClickListener(new NewMenuButton.OnClickListener(){

        	@Override
        	public void onClick(NewMenuButton obj) {
        		mGame.setState(Game.STATE_MAIN_MENU);
        	}
        });

        // Must be allocated before the first initIcon call, which writes into it.
        this._icons = new Sprite[3];
        
        this.initIcon(this.mButtonRsMain, 0, "icon_main_menu.png");

        // Holds five captions: slots 0 and 1 for main menu, 2 and 3 for high scores, and 4 for
        // restart.
        this._textMain = new Text[5];

        this._textMain[0] = new Text("MAIN",this.mGame.mFontXmSmall);
        this._textMain[0].setAnchor(Text.ANCHOR_TOP_LEFT);
        // Centred horizontally under the button, 10 units below its bottom edge.
        this._textMain[0].setXY(this.mButtonRsMain.getX()+((this.mButtonRsMain.getWidth() - this._textMain[0].getWidth()) / 2.0F),  this.mButtonRsMain.getY() + this.mButtonRsMain.getHeight() + 10);

        this._textMain[1] = new Text("MENU",this.mGame.mFontXmSmall);
        this._textMain[1].setAnchor(Text.ANCHOR_TOP_LEFT);
        // The second caption line sits one line-height (caption 0's height) below the first.
        this._textMain[1].setXY(this.mButtonRsMain.getX()+((this.mButtonRsMain.getWidth() - this._textMain[1].getWidth()) / 2.0F), this.mButtonRsMain.getY() + this.mButtonRsMain.getHeight() + 10 + this._textMain[0].getHeight());

        this.mButtonRsHighScores = new NewMenuButton(20,(int) (Engine._fixedWidth - this.mButtonRsMain.getScaledWidth())/2,480,Game.getTexture("btn_small_green.png"),Game.getTexture("btn_small_green.png"),null);
        this.mButtonRsHighScores.setVisible(false);
        this.mButtonRsHighScores.setOnClickListener(new NewMenuButton.OnClickListener(){

        	@Override
        	public void onClick(NewMenuButton obj) {
        		// Both leaderboard fields are set before setState, so they are already in place
        		// when the state changes.
        		mGame._highscoreTab = 2;
        		mGame._highscoreMode = Game.mGameMode;
        		mGame.setState(Game.STATE_LEADERBOARD);
        	}
        });

        this.initIcon(this.mButtonRsHighScores, 1, "icon_rank.png");

        this._textMain[2] = new Text("HI",this.mGame.mFontXmSmall);
        this._textMain[2].setAnchor(Text.ANCHOR_TOP_LEFT);
        this._textMain[2].setXY(this.mButtonRsHighScores.getX()+((this.mButtonRsHighScores.getWidth() - this._textMain[2].getWidth()) / 2.0F),  this.mButtonRsHighScores.getY() + this.mButtonRsHighScores.getHeight() + 10);

        this._textMain[3] = new Text("SCORES",this.mGame.mFontXmSmall);
        this._textMain[3].setAnchor(Text.ANCHOR_TOP_LEFT);
        // Uses caption 0's height as the line step, as the main-menu caption does.
        this._textMain[3].setXY(this.mButtonRsHighScores.getX()+((this.mButtonRsHighScores.getWidth() - this._textMain[3].getWidth()) / 2.0F), this.mButtonRsHighScores.getY() + this.mButtonRsHighScores.getHeight() + 10 + this._textMain[0].getHeight());


        this.mButtonRsRestart = new NewMenuButton(20,(int) (Engine._fixedWidth - 60 - this.mButtonRsMain.getScaledWidth()),480,Game.getTexture("btn_small_blue.png"),Game.getTexture("btn_small_blue.png"),null);
        this.mButtonRsRestart.setVisible(false);
        this.mButtonRsRestart.setOnClickListener(new NewMenuButton.OnClickListener(){

        	@Override
        	public void onClick(NewMenuButton obj) {
        		mGame.restartGame();
        	}
        });

        this.initIcon(this.mButtonRsRestart, 2, "icon_restart.png");

        this._textMain[4] = new Text("RESTART",this.mGame.mFontXmSmall);
        this._textMain[4].setAnchor(Text.ANCHOR_TOP_LEFT);
        this._textMain[4].setXY(this.mButtonRsRestart.getX()+((this.mButtonRsRestart.getWidth() - this._textMain[4].getWidth()) / 2.0F),  this.mButtonRsRestart.getY() + this.mButtonRsRestart.getHeight() + 10);
				
		// Parallel arrays: index i of mResultScreenText0 is the label and index i of
		// mResultScreenText1 is its value on the same row.
		mResultScreenText0 = new Text[4];
		mResultScreenText1 = new Text[4];

		// Rows start at y 350 and step 40 after the big-font score row, then 25 after each small
		// row, giving rows at 350, 390, 415 and 440.
		int currentTop = 350;
		int currentLeft = 40;

		// ResultScreen
		mBackGround = new Sprite(0,190, Engine._fixedWidth,440);
		// SRC_ALPHA / ONE_MINUS_SRC_ALPHA blending, so the 0.4 alpha dims
		// the scene behind to 40% black.
		mBackGround.setBlend(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		mBackGround.setColor(0,0,0,0.4f);
		mBackGround.setVisible(false);
		// The backdrop goes on layer 6, beneath the text on layer 7.
		mGame.addSprite(mBackGround, 6);
		
		mResultScreenText0[0] = new Text("SCORE:", mGame.mFontXm, Text.ANCHOR_LEFT);
		mResultScreenText0[0].setXY(currentLeft, currentTop);
		currentTop += 40;

		mResultScreenText0[1] = new Text("YOUR BEST SCORE:", mGame.mFontXmSmall, Text.ANCHOR_LEFT);
		mResultScreenText0[1].setXY(currentLeft, currentTop);
		currentTop += 25;

		mResultScreenText0[2] = new Text("LEVEL:", mGame.mFontXmSmall, Text.ANCHOR_LEFT);
		mResultScreenText0[2].setXY(currentLeft, currentTop);
		currentTop += 25;

		mResultScreenText0[3] = new Text("PLAYTIME:", mGame.mFontXmSmall, Text.ANCHOR_LEFT);
		mResultScreenText0[3].setXY(currentLeft, currentTop);
	
		// Resets the vertical position so values line up with their labels. The values are
		// right-anchored 40 in from the right edge, mirroring the labels' 40 left margin.
		currentTop = 350;
		currentLeft = Engine._fixedWidth - 40;

		mResultScreenText1[0] = new Text("58777", mGame.mFontXm, Text.ANCHOR_RIGHT);
		mResultScreenText1[0].setXY(currentLeft, currentTop);
		currentTop += 40;

		mResultScreenText1[1] = new Text("117345", mGame.mFontXmSmall, Text.ANCHOR_RIGHT);
		mResultScreenText1[1].setXY(currentLeft, currentTop);
		currentTop += 25;

		mResultScreenText1[2] = new Text("11", mGame.mFontXmSmall, Text.ANCHOR_RIGHT);
		mResultScreenText1[2].setXY(currentLeft, currentTop);
		currentTop += 25;

		mResultScreenText1[3] = new Text("8 MIN, 25 SEC", mGame.mFontXmSmall, Text.ANCHOR_RIGHT);
		mResultScreenText1[3].setXY(currentLeft, currentTop);
		
		
		// Text rows are added to the game only here, so later visibility changes just flip their
		// flags.
		for(int i=0;i<mResultScreenText0.length;i++)
		{
			mResultScreenText0[i].setVisible(false);
			mResultScreenText1[i].setVisible(false);
			mGame.addSprite(mResultScreenText0[i], 7);
			mGame.addSprite(mResultScreenText1[i], 7);
		}
		
		mTextResultScreenTitle = new Text("GAME OVER", mGame.mFontXm,  Engine._fixedHalfWidth, 250, Text.ANCHOR_CENTER);
		mTextResultScreenTitle.setColor(1, 0.74117647f, 0.12549019f, 1);
		mTextResultScreenTitle.setVisible(false);
		mGame.addSprite(mTextResultScreenTitle, 7);
	}
	
	/**
	 * Playtime is split with integer division and remainder, so 505 gives "MIN: 8 SEC: 25".
	 */
	void setValues(int currentScore, int bestScore, int level, long playtime)
	{
		mResultScreenText1[0].setText(Integer.toString(currentScore));
		mResultScreenText1[1].setText(Integer.toString(bestScore));
		mResultScreenText1[2].setText(Integer.toString(level));
		mResultScreenText1[3].setText("MIN: " + (playtime/60) + " SEC: " + (playtime % 60) );
	}

	/**
	 * Buttons, captions and icons are put into and taken out of the scene on each call. Captions
	 * and icons are revived before being re-added, and icons go on layer 8 so they draw above
	 * their layer-7 buttons.
	 */
	void setVisible(boolean vis)
	{
		this.mBackGround.setVisible(vis);
		this.mButtonRsMain.setVisible(vis);
		this.mButtonRsRestart.setVisible(vis);
		this.mButtonRsHighScores.setVisible(vis);

		if (vis) {
			this.mButtonRsMain.addToScene(7);

			for (int i = 0; i < this._textMain.length; i++) {
				this._textMain[i].revive();
	            Engine.getInstance().addSprite(this._textMain[i], 7);
			}

			for (int i = 0; i < this._icons.length; i++) {
				this._icons[i].revive();
	            Engine.getInstance().addSprite(this._icons[i], 8);
			}

			this.mButtonRsRestart.addToScene(7);
			this.mButtonRsHighScores.addToScene(7);

		} else {
			this.mButtonRsMain.removeFromScene();

			for (int i = 0; i < this._textMain.length; i++) {
	            Engine.getInstance().removeSprite(this._textMain[i], 7);
			}

			for (int i = 0; i < this._icons.length; i++) {
	            Engine.getInstance().removeSprite(this._icons[i], 8);
			}

			this.mButtonRsRestart.removeFromScene();
			this.mButtonRsHighScores.removeFromScene();
		}
		// The backdrop, text rows and title stay registered, so only their visibility changes
		// here.
		for(int i=0;i<mResultScreenText0.length;i++)
		{
			mResultScreenText0[i].setVisible(vis);
			mResultScreenText1[i].setVisible(vis);
		}
		mTextResultScreenTitle.setVisible(vis);
	}

	/**
	 * Replaces only the button textures; the icons and captions keep what they were given at
	 * construction.
	 */
	void setButtonsTexture(Texture main, Texture highScores, Texture restart)
	{
		this.mButtonRsMain.setTexture(main);
		this.mButtonRsHighScores.setTexture(highScores);
		this.mButtonRsRestart.setTexture(restart);
	}
	
	/**
	 * The color array must hold at least four entries, passed as the four setColor arguments.
	 * Labels, values, title and captions are recolored; the icons and backdrop are not.
	 */
	void setResultScreenFontColor(float[] color)
	{
		for(int i=0;i<mResultScreenText0.length;i++)
		{
			mResultScreenText0[i].setColor(color[0], color[1], color[2], color[3]);
			mResultScreenText1[i].setColor(color[0], color[1], color[2], color[3]);
		}
		
		mTextResultScreenTitle.setColor(color[0], color[1], color[2], color[3]);

		for(int i=0;i<this._textMain.length;i++)
		{			
			this._textMain[i].setColor(color[0], color[1], color[2], color[3]);
		}

	}

	/**
	 * The score row and the title take the big font and the other rows take the small one.
	 * Captions are not touched, and positions set in the constructor are not recomputed.
	 */
	void setResultScreenFont(Font bigfont, Font smallfont)
	{
		mResultScreenText0[0].setFont(bigfont);
		mResultScreenText1[0].setFont(bigfont);

		for(int i=1;i<mResultScreenText0.length;i++)
		{
			mResultScreenText0[i].setFont(smallfont);
			mResultScreenText1[i].setFont(smallfont);
		}

		mTextResultScreenTitle.setFont(bigfont);
	}

}
