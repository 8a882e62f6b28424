package com.briveren.engine.menus.objects;

import android.view.MotionEvent;

import com.briveren.engine.Engine;
import com.briveren.engine.Hotspot;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.render.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class used for representing one button in your game (not in your menu)
 * 
 */
public class NewMenuButton extends Sprite {

	/**
	 * Defines text position
	 */
	public final static int TEXT_POS_CENTER = 1;

	/**
	 * Defines text position
	 */
	public final static int TEXT_POS_UNDER = 2;

	/**
	 * how long will stay "pressed" state of button when button is touched
	 */
	private final static int TOUCH_THRESHOLD_TIME = 400;

	/**
	 * Hotspot used as a touchable area for this button (hotspot will trigger
	 * onTouched(...) )
	 */
	private Hotspot mHotspot;

	/**
	 * Sprite used as an icon for the button. Optional.
	 */
	private Sprite _spriteIcon;

	/**
	 * Sprite used as a button background when button is pressed
	 */
	private Sprite mSpiteButtonPressed;

	/**
	 * optional text of the button. Text positions can be <b>CENTER</b> and
	 * <b>UNDER</b> of button
	 */
	private Text mText;

	/**
	 * position of the text (under button, center of button...)
	 */
	private int _textPos = TEXT_POS_UNDER;

	/**
	 * engine time of the last touch
	 */
	long _mLastTouch;
	/**
	 * set when the button was touched and a click is still pending
	 */
	boolean mActive;

	/**
	 * layer that we are stored on
	 */
	private int mLayer;

	/**
	 * flag that indicates if the button is currently pressed
	 */
	private boolean mStatePressed;

	private boolean mStateDepressed;

	private OnClickListener mOnClickListener;

	private NewMenuButton mInstance = this;

	/**
	 * Creates a button
	 * 
	 * @param inId button id
	 * @param x (x,y) represents button position (always position of top left
	 *        corner)
	 * @param y (x,y) represents button position (always position of top left
	 *        corner)
	 * @param imgUp image for up (depressed) state
	 * @param imgDown image for down (pressed) state
	 * @param text optional text that will be shown at the bottom of image
	 */
	public NewMenuButton(final int inId, final int x, final int y, final Texture imgUp, final Texture imgDown, final Text text) {
		super(x, y, imgUp);

		mSpiteButtonPressed = new Sprite(x, y, imgDown);

		if (text != null) {
			mText = text;
			mText.setAnchor(Text.ANCHOR_CENTER);
			// Runs the overridden setXY again now that mText is set, so the text is placed for the
			// current text position.
			this.setXY(x, y);
			mText.setVisible(true);
		}

		mHotspot = new Hotspot(this) {

			@Override
			public void onTouched(final int x, final int y, final int action, final int pointerId) {
				// Every touch event stamps the time. ACTION_UP only sets mStateDepressed; any other
				// action marks the button pressed and arms a pending click.
				_mLastTouch = Engine._time;
				switch (action) {
				case MotionEvent.ACTION_UP:
					mStateDepressed = true;
					break;
				default:
					mStatePressed = true;
					mActive = true;
				}
			}
		};

	}

	/**
	 * Add Icon image to button
	 */
	public void setIcon(final Texture texture) {
		_spriteIcon = new Sprite(texture);
		// Centres the icon, e.g. a 100x60 button at (10,5) with a 40x20 icon puts it at (40,25).
		// This position is fixed here; later setXY calls do not move the icon.
		_spriteIcon.setXY(_x + (getScaledWidth() - _spriteIcon.getScaledWidth()) / 2, _y + (getScaledHeight() - _spriteIcon.getScaledHeight()) / 2);
	}

	/**
	 * Add button, icon and hotspot to the layer; the hotspot must be added
	 * to Engine to be able to receive touch events
	 */
	public void addToScene(final int layer) {
		mLayer = layer;
		this.revive();
		Engine.getInstance().addSprite(this, layer);
		if (_spriteIcon != null) {
			Engine.getInstance().addSprite(_spriteIcon, layer);
		}
		if (mHotspot != null) {
			Engine.getInstance().addHotspot(mHotspot);
		}
	}

	/**
	 * Remove button, icon and hotspot from the scene
	 */
	public void removeFromScene() {
		Engine.getInstance().removeSprite(this, mLayer);
		if (_spriteIcon != null) {
			Engine.getInstance().removeSprite(_spriteIcon, mLayer);
		}
		this.kill();
		if (mHotspot != null) {
			Engine.getInstance().removeHotspot(mHotspot);
		}
	}

	@Override
	public void setScale(final float scalex, final float scaley) {
		super.setScale(scalex, scaley);
		if (mText != null) {
			switch (_textPos) {
			case TEXT_POS_UNDER:
				// Horizontally centred, and placed below the bottom edge by two thirds of the text
				// height, e.g. a height of 30 puts it 20 below.
				mText.setXY(_x + (int) getScaledWidth() / 2, _y + (int) getScaledHeight() + (int) (mText._height / 3.0f * 2));
				break;
			case TEXT_POS_CENTER:
			default:
				mText.setXY(_x + (int) getScaledWidth() / 2, _y + (int) getScaledHeight() / 2);
				break;
			}
		}
	}

	@Override
	public void setXY(final float x, final float y) {
		super.setXY(x, y);
		if (mText != null) {
			switch (_textPos) {
			case TEXT_POS_UNDER:
				mText.setXY(_x + (int) getScaledWidth() / 2, _y + (int) getScaledHeight() + (int) (mText._height / 3.0f * 2));
				break;
			case TEXT_POS_CENTER:
			default:
				mText.setXY(_x + (int) getScaledWidth() / 2, _y + (int) getScaledHeight() / 2);
				break;
			}
		}
	}

	@Override
	public void setVisible(final boolean aVisible) {
		super.setVisible(aVisible);
		if (mText != null) {
			mText.setVisible(aVisible);
		}
	}

	/**
	 * Sets button text color
	 * 
	 * @param rgba color components in order red, green, blue, alpha
	 */
	public void setTextColor(final float[] rgba) {
		if (mText != null) {
			mText.setColor(rgba[0], rgba[1], rgba[2], rgba[3]);
		}
	}

	/**
	 * Set the textures for this button (both - when pressed or not pressed)
	 * 
	 * @param aTexNotPressed texture for button that is not pressed
	 * @param aTexPressed texture for button when it is pressed (touched)
	 */
	public void setTextures(final Texture aTexNotPressed, final Texture aTexPressed) {
		super.setTexture(aTexNotPressed);
		mSpiteButtonPressed.setTexture(aTexPressed);

		if (mText != null) {
			// Always centres the text, whatever _textPos is.
			mText.setXY(_x + (int) getScaledWidth() / 2, _y + (int) getScaledHeight() / 2);
		}
	}

	@Override
	public void drawFrame(final GL10 gl) {
		// draw button
		super.drawFrame(gl);

		// Text is drawn after the button so it appears on top. The pressed sprite and icon are not
		// drawn here.
		if (mText != null) {
			mText.drawFrame(gl);
		}

	}

	@Override
	public void updateMovement(final long elapsedTime) {

		super.updateMovement(elapsedTime);

		// Touch events re-set mStatePressed each frame, keeping the button brightened. Once they
		// stop and TOUCH_THRESHOLD_TIME has passed since the last touch, the colour resets and the
		// listener fires once, because mActive is cleared.
		if (mStatePressed) {
			this.setColor(1.5f, 1.5f, 1.5f, 1.0f);
		} else if (!mStatePressed && Engine._time > _mLastTouch + TOUCH_THRESHOLD_TIME && mActive) {
			this.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			mActive = false;
			if (mOnClickListener != null)
				mOnClickListener.onClick(mInstance);
		}
		// Cleared every update, so staying pressed needs a new touch event before each update.
		mStatePressed = false;

	}

	public void setOnClickListener(final OnClickListener l) {
		mOnClickListener = l;
	}

	public interface OnClickListener {
		public void onClick(NewMenuButton view);
	}

}
