/*
 * Builds three numeric counters that all use one white paint and draws only the third of them each
 * frame. It draws that counter centred across the width, at the height minus 16 dip. load must run
 * before onDraw, because drawLabels reads mFpsCounter3; until then the draw fails inside onDraw's
 * catch. updateLabels turns the last two frame times into a rate, and setValue can overwrite it.
 * The constructor stores the object in a static field that getInstance returns.
 */
package com.briveren.engine.hud;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.briveren.engine.Engine;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.util.Debug;
import com.briveren.engine.util.NumericSprite;
import com.briveren.engine.util.Utils;

import javax.microedition.khronos.opengles.GL10;

public class Hud {
	private NumericSprite mFpsCounter, mFpsCounter2, mFpsCounter3;
	private Paint mFpsPaint, mLabelPaintDigits,mLabelPaintRed, mLabelPaintBlue;
	/**
	 * Holds the Hud built most recently; it stays null until a constructor runs.
	 */
	private static Hud instance;   
	private static final float FONT_SIZE_DIGITS = 12.0f;

	public static final int HUD_SHOW_ALL = 0;
	public static final int HUD_BASE_ONLY = 1;
	
	public int hud_state;
	public float offset_y;
	
	public Hud() { 
		instance = this;		
	}

	public void load(GL10 gl) {
		loadLabels(gl);
	}
		
	/**
	 * Passes order 7 to the engine, whatever value rendOrder has.
	 */
	protected void addSprite(Sprite sprite, int rendOrder) {
		Engine.getInstance().addSprite(sprite, 7);
	}


	/**
	 * The last two frame times read by updateLabels, each capped at 99.
	 */
	int ft1 = 0, ft2 = 0;
	
	
	
	protected void show() {
		
	}
	
	protected void hide() {
		
	}
	
	/**
	 * glLoadIdentity resets the current matrix so the labels are placed from an identity
	 * transform. Any exception in drawing is printed rather than passed to the caller.
	 */
	public void onDraw(GL10 gl, int frames_per_s, float _width, float _height) { 
		updateSprites();		
		
		try {
			gl.glLoadIdentity();
			
			drawLabels(gl, _width, _height);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	protected void updateSprites() {
				
	}
	
	public void animate(int i) {
		

	}
	
	
	public boolean isShowingMessage() {
		return false;
	}
	
	
	protected void showMessage(String _txt) {		
		
	}
	
	protected void showMessage(String _txt,int color_id) {		
		
	}
	
	
	protected void showSmallMessage(String _txt) {
		
		
	}
	
	protected void showSmallMessage(String _txt,boolean _mini) {
		
		
	}
	
	protected void hideMessage() {
		
	}
	
	protected void hideSmallMessage() {
		
	}
	
	protected void drawLabels(GL10 gl,float _width,float _height)
	{
		// Centres the counter: with a width of 720 and a counter width of 40, x = 360 - 20 = 340.
		mFpsCounter3.draw(gl, ((_width / 2.0f) - mFpsCounter3.getWidth() / 2.0f), _height-Utils.toDip(16.0f), _width, _height);
	}

	protected void loadLabels(GL10 gl) {
		mFpsPaint = new Paint();
		mLabelPaintDigits = new Paint();
		mLabelPaintRed = new Paint();
		mLabelPaintBlue = new Paint();
		mFpsPaint.setTextSize(Utils.toDip(FONT_SIZE_DIGITS));
		// Only the fps paint gets the engine's default font, and only when a font path is set.
		if (Engine.getInstance().getDefaultFontPath() != null) {
			Typeface t = Typeface.createFromAsset(Engine.getInstance().getActivity().getAssets(), Engine.getInstance().getDefaultFontPath());
			mFpsPaint.setTypeface(t);
		}
		mFpsPaint.setAntiAlias(true);
		mFpsPaint.setARGB(255, 255, 255, 255);
		
		mLabelPaintDigits.setTextSize(Utils.toDip(FONT_SIZE_DIGITS));
		mLabelPaintDigits.setAntiAlias(true);
		mLabelPaintDigits.setARGB(255, 236, 239, 149);	
		
		mLabelPaintRed.setTextSize(Utils.toDip(FONT_SIZE_DIGITS));
		mLabelPaintRed.setAntiAlias(true);
		mLabelPaintRed.setARGB(255, 102, 15, 15);	
		
		mLabelPaintBlue.setTextSize(Utils.toDip(FONT_SIZE_DIGITS));
		mLabelPaintBlue.setAntiAlias(true);
		mLabelPaintBlue.setARGB(255, 31, 67, 132);	
		
		// On a later call the existing counters are shut down against gl and then reused. Only the
		// first call creates them and sets mMinDigits to 2.
		if (mFpsCounter != null) {
			mFpsCounter.shutdown(gl);
			mFpsCounter2.shutdown(gl);
			mFpsCounter3.shutdown(gl);
		} else {
			mFpsCounter = new NumericSprite();
			mFpsCounter.mMinDigits = 2;
			
			mFpsCounter2 = new NumericSprite();
			mFpsCounter2.mMinDigits = 2;
			
			mFpsCounter3 = new NumericSprite();
			mFpsCounter3.mMinDigits = 2;
			
		}		
		mFpsCounter.initialize(gl, mFpsPaint);
		mFpsCounter2.initialize(gl, mFpsPaint);
		mFpsCounter3.initialize(gl, mFpsPaint);
		
					
	}
	
	public void updateLabels() {
		
		ft1 = Math.min(99,Debug.getFrameTimeInt(0));
		ft2 = Math.min(99,Debug.getFrameTimeInt(1));		
		
		
		// For example, 16 + 17 = 33 gives 1000/33 = 30. Because of the caps the value is never
		// below 1000/198 = 5. A zero sum shows 60 and avoids dividing by zero.
		if(ft1+ft2>0)
			mFpsCounter3.setValue(1000/((ft1+ft2)));
		else
			mFpsCounter3.setValue(60);
		
	}

	/**
	 * Shows the absolute value of _value in place of the computed rate. It does nothing before
	 * loadLabels has created the counter.
	 */
	public void setValue(int _value) {
		if(mFpsCounter3!=null)
			mFpsCounter3.setValue(Math.abs(_value));
			
	}

	/**
	 * Returns the Hud built last, or null if none has been built.
	 */
	public static Hud getInstance() { 
		return instance;
	}

}
