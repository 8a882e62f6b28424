package com.briveren.engine.menus.objects;

import com.briveren.engine.Engine;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.render.Texture;

/**
 * Default button for the menu
 * 
 */
public class MenuButton extends MenuObject {

	/**
	 * Texture to use when menu button is depressed (not pressed)
	 */
	public Texture mTextureUp;

	/**
	 * Texture to use when menu button is pressed
	 */
	public Texture mTextureDown;

	/**
	 * Construct a new menu button
	 * 
	 * @param menuId menu object id
	 * @param btn button sprite
	 * @param txt button text
	 * @param autoCalculateBounds should menu auto calculate bounds of
	 *            MenuButton (based on sprite and text size), if set to false
	 *            hotspot will be disabled.
	 */
	public MenuButton(final int menuId, final Sprite btn, final Text txt, final boolean autoCalculateBounds) {
		super(menuId, btn, txt, autoCalculateBounds);
	}

	@Override
	public void addToScene(final Engine engine, final Menu menu) {
		super.addToScene(engine, menu);
	}

	/**
	 * Get texture used when menu button is up (not pressed)
	 */
	public Texture getTextureUp() {
		return mTextureUp;
	}

	/**
	 * Get texture used when menu button is down (pressed)
	 */
	public Texture getTextureDown() {
		return mTextureDown;
	}

	/**
	 * Set texture used when menu button up (not pressed)
	 * 
	 * @param texture up texture
	 */
	public void setTextureUp(final Texture texture) {
		mTextureUp = texture;
	}

	/**
	 * Set texture used when menu button down (pressed)
	 * 
	 * @param texture down texture
	 */
	public void setTextureDown(final Texture texture) {
		mTextureDown = texture;
	}

	@Override
	public Texture getTexture() {
		// While depressed() is true the down texture is used, otherwise the up one. Either may be
		// null if its setter was never called.
		return depressed() ? mTextureDown : mTextureUp;
	}

	@Override
	public void onTouchDown() {
		// Swaps the background only when a down texture was set; with null the current texture
		// stays.
		if (mTextureDown != null) {
			getBackgroundSprite().setTexture(mTextureDown);
		}
	}

	@Override
	public void onTouchUp() {
		// Restores the up texture only when one was set; with null the background keeps whatever
		// it shows.
		if (mTextureUp != null) {
			getBackgroundSprite().setTexture(mTextureUp);
		}
	}

}
