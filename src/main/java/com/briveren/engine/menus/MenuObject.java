/*
 * One menu entry: a background sprite with an optional Text label, an optional icon centred on the
 * sprite and an optional hotspot built from the sprite. The position of the sprite at construction
 * becomes mDefX/mDefY, and initText places the label at fixed offsets from it. setX, setY and
 * flyAt keep those offsets and re-centre the icon. addToScene and removeFromScene add or remove
 * every part on the menu layer and record the owning menu, which touch and loop call back into.
 * touch must therefore not run before addToScene. A press is held while touch keeps refreshing its
 * timestamp, and loop releases it after a timeout.
 */
package com.briveren.engine.menus;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.Hotspot;
import com.briveren.engine.Layer;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;

public class MenuObject {
	public static final byte TEXT_POS_CENTER = 1;
	public static final byte TEXT_POS_UNDER = 2;

	/**
	 * SwipeMenu moves items by adding its shift to mDefX.
	 */
	public int mId;
	public Sprite mSprite;
	public Text mText;
	public int mDefX;
	public int mDefY;
	private Hotspot mHotspot;
	private Menu mMenu;
	private Texture mTexture;
	private boolean mDepressed;
	protected Sprite mIcon;
	private byte mTextPosition = TEXT_POS_CENTER;	
	private int mTextShiftX;
	private int mTextShiftY;
	/**
	 * Compared against Engine._time, in the same units.
	 */
	private static final int TOUCH_THRESHOLD_TIME = 100;
	private long _mLastTouch = 0;

	/**
	 * Provide a null text to not add the text
	 */
	public MenuObject(int id, Sprite sprite, Text text, boolean hotspot) {
		mId = id;
		// sprite must not be null because it is used here; text may be null.
		mTexture = sprite.getTexture();
		mDefX = sprite.getScreenX();
		mDefY = sprite.getScreenY();
		mSprite = sprite;
		mText = text;
		initText(mTextPosition);
		if (hotspot) {
			mHotspot = new Hotspot(mSprite);
		}

	}

	public void onTouchUp() {
	}

	public void onTouchDown() {
	}
	
	public void onTouch(){		
	}
	
	public void loop(){
		// The press is released once no touch has refreshed it for more than 100 units. A last
		// touch at 5000 releases when Engine._time goes past 5100, which also frees the menu's
		// active hotspot.
		if(mDepressed && Engine._time > this._mLastTouch + TOUCH_THRESHOLD_TIME){
			mDepressed = false;
			onTouchUp();
			mMenu.onMenuObjectTouchUp(this);
			mMenu.resetActiveHotspot();
		}
	}

	public int getId() {
		return mId;
	}

	/**
	 * The offsets are recomputed from mDefX/mDefY, not from where the sprite is now.
	 */
	public void setTextPosition(byte position) {
		mTextPosition = position;
		initText(mTextPosition);
	}

	private void initText(byte position) {
		if (mText != null) {
			// Centres the label horizontally: a sprite 200 wide and a text 120 wide give (200 -
			// 120) >> 1 = 40.
			mTextShiftX = ((int) (mSprite.getScaledWidth() - mText.getScaledWidth())) >> 1;

			switch (position) {
			case TEXT_POS_CENTER:
				// With a sprite height of 100 and an ascent of 20 at scale 1, this gives (100 -
				// 20) >> 1 = 40. Adding the ascent below gives 60.
				mTextShiftY = ((int) ((mSprite.getScaledHeight() - (mText.mFont.mAscent * mText.getScaleY())))) >> 1;
				break;
			case TEXT_POS_UNDER:
				// Places the label 6 below the sprite: with a height of 100 this is 106, and the
				// ascent of 20 makes it 126.
				mTextShiftY = ((int) (mSprite.getScaledHeight())) + 6;
				break;
			}
			
			mTextShiftY = mTextShiftY + ((int)(mText.mFont.mAscent * mText.getScaleY()));			

			mText.setXY(mDefX + mTextShiftX, mDefY + mTextShiftY);
		}
	}

	public void setTextFont(Font font) {
		if (mText != null) {
			// A new font changes width and ascent, so the offsets are computed again.
			mText.setFont(font);
			initText(mTextPosition);
		}
	}

	/**
	 * Reads exactly four entries, indices 0 to 3, in setColor's argument order.
	 */
	public void setTextFontColor(float[] color) {
		if (mText != null) {
			mText.setColor(color[0], color[1], color[2], color[3]);
		}
	}

	public void setTextScale(float scale) {
		if (mText != null) {
			// Changes only the X scale of the label.
			mText.setScaleX(scale);
		}
	}

	/**
	 * mMenu is set first so that touches can call back. Each part is revived before it is added on
	 * the menu layer.
	 */
	public void addToScene(Engine engine, Menu menu) {
		mMenu = menu;
		if (mIcon != null) {
			mIcon.revive();
			engine.addSprite(mIcon, Layer.LAYER_MENU);
		}
		if (mText != null) {
			mText.revive();
			engine.addSprite(mText, Layer.LAYER_MENU);
		}
		if (mSprite != null) {
			mSprite.revive();
			engine.addSprite(mSprite, Layer.LAYER_MENU);
		}
		if (mHotspot != null) {
			engine.addHotspot(mHotspot);
		}
	}

	/**
	 * Centres the icon on the sprite's current position: a sprite at x 100 that is 200 wide and an
	 * icon 50 wide give x = 100 + 75 = 175.
	 */
	public void setIcon(Sprite icon) {
		mIcon = icon;
		mIcon.setXY( mSprite.getScreenX()	+ (mSprite.getScaledWidth() - mIcon.getScaledWidth()) / 2.0f,	
					 mSprite.getScreenY() + (mSprite.getScaledHeight() - mIcon.getScaledHeight()) / 2.0f);
	}

	public void removeFromScene(Engine engine, Menu menu) {
		mMenu = menu;
		if (mSprite != null) {
			engine.removeSprite(mSprite, Layer.LAYER_MENU);
		}
		if (mText != null) {
			engine.removeSprite(mText, Layer.LAYER_MENU);
		}
		if (mIcon != null) {
			engine.removeSprite(mIcon, Layer.LAYER_MENU);
		}
		if (mHotspot != null) {
			engine.removeHotspot(mHotspot);
		}
	}
	
	public void setX(int x){
		mSprite.setX(x);
		if(mText != null){
			// The label keeps the horizontal offset from initText.
			mText.setX(mTextShiftX + x);
		}
		if (mIcon != null) {
			mIcon.setX(mSprite.getScreenX() + (mSprite.getScaledWidth() - mIcon.getScaledWidth()) / 2.0f);
		}
	}
	
	public void setY(int y){
		mSprite.setY(y);
		if(mText != null){
			mText.setY(mTextShiftY + y);
		}
		if (mIcon != null) {
			mIcon.setY(mSprite.getScreenY() + (mSprite.getScaledHeight() - mIcon.getScaledHeight()) / 2.0f);
		}
	}
	
	/**
	 * All parts get the same speed so they move together. The label targets its offset point, and
	 * the icon targets the centre of the sprite's destination.
	 */
	public void flyAt(float x, float y, float speed){
		mSprite.setVelocity(speed, speed);
		mSprite.flyAt(x, y, false, true);
		if(mText != null){
			mText.setVelocity(speed, speed);
			mText.flyAt(mTextShiftX + x, mTextShiftY + y, false, true);
		}
		if (mIcon != null) {
				mIcon.setVelocity(speed, speed);
				mIcon.flyAt(x + (mSprite.getScaledWidth() - mIcon.getScaledWidth()) / 2.0f, y + (mSprite.getScaledHeight() - mIcon.getScaledHeight()) / 2.0f, false, true);
		}
	}

	public Sprite getBackgroundSprite() {
		return mSprite;
	}

	public Menu getMenu() {
		return mMenu;
	}

	public Texture getTexture() {
		return mTexture;
	}

	public void setTexture(Texture texture) {
		mTexture = texture;
		mSprite.setTexture(texture);
	}
	
	public void touch(boolean hostspotActive){
		// Only the first hotspot of a gesture, or an object already pressed, reacts. Each call
		// refreshes _mLastTouch, so holding keeps the object pressed. Each touch reports
		// onMenuObjectTouch once.
		if(!hostspotActive || mDepressed){
			_mLastTouch = Engine._time;
			if(!mDepressed){
				onTouchDown();
				mMenu.onMenuObjectTouchDown(this);
				mMenu.onMenuObjectTouch(this);
				mDepressed = true;
			} else {
				mMenu.onMenuObjectTouch(this);
			}
			onTouch();
		}
	}

	public boolean depressed() {
		return mDepressed;
	}

	public Hotspot getHotspot() {
		return mHotspot;
	}
}
