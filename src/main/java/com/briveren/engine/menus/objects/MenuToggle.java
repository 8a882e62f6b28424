package com.briveren.engine.menus.objects;

import com.briveren.engine.Engine;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.render.Texture;

/**
 * Toggle style button for menu object
 * 
 */
public class MenuToggle extends MenuObject {

	/**
	 * ON state of button
	 */
	private boolean _state;

	/**
	 * Texture to use when menu button is depressed
	 */
	private Texture _textureOn;

	/**
	 * Texture to use when menu button is pressed
	 */
	private Texture _textureOff;

	/**
	 * Construct MenuToggle
	 * 
	 * @param menuId menu object id
	 * @param btn button sprite
	 * @param txt button text
	 * @param autoCalculateBounds should menu auto calculate bounds of MenuToggle
	 *            (based on sprite and text size), if set to false hotspot will be
	 *            disabled.
	 */
	public MenuToggle(final int menuId, final Sprite btn, final Text txt, final boolean autoCalculateBounds) {
		super(menuId, btn, txt, autoCalculateBounds);
	}

	/**
	 * Set button new state
	 * 
	 * @param aValue new state
	 */
	public void setState(final boolean aValue) {
		// Only stores the value. The icon tint is not updated until the next addToScene.
		_state = aValue;
	}

	/**
	 * Get button state
	 * 
	 * @return toggle button state
	 */
	public boolean getState() {
		return _state;
	}

	/**
	 * Texture used when toggle button is on (not touched)
	 */
	public Texture getTextureOn() {
		return _textureOn;
	}

	/**
	 * Texture used when toggle button is off (pressed == touched)
	 */
	public Texture getTextureOff() {
		return _textureOff;
	}

	/**
	 * Set texture used when toggle button is on (not touched)
	 */
	public void setTextureOn(final Texture texture) {
		_textureOn = texture;
	}

	/**
	 * Set texture used when toggle button is off (pressed == touched)
	 */
	public void setTextureOff(final Texture texture) {
		_textureOff = texture;
	}

	@Override
	public Texture getTexture() {
		// The texture follows depressed(), not _state, so toggling alone does not switch between
		// the on and off textures.
		return depressed() ? _textureOff : _textureOn;
	}

	@Override
	public void addToScene(final Engine engine, final Menu menu) {
		super.addToScene(engine, menu);
		// The icon tint mirrors the stored state when added: full colour when on, half brightness
		// when off. Alpha stays 1.
		if (_state) {
			if (mIcon != null)
				mIcon.setColor(1f, 1f, 1f, 1f);
		} else {
			if (mIcon != null)
				mIcon.setColor(0.5f, 0.5f, 0.5f, 1f);
		}
	}

	@Override
	public void onTouchUp() {
		// Each touch-up flips the state before tinting, so the tint always matches the new state.
		_state = !_state;
		if (_state) {
			if (mIcon != null)
				mIcon.setColor(1f, 1f, 1f, 1f);
		} else {
			if (mIcon != null)
				mIcon.setColor(0.5f, 0.5f, 0.5f, 1f);
		}
	}
}
