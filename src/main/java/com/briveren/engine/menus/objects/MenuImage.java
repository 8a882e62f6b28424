/*
 * Wraps a texture in a sprite at (x, y) as a menu object.
 */
package com.briveren.engine.menus.objects;

import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.render.Texture;

/**
 * Menu image
 * 
 */
public class MenuImage extends MenuObject {

	/**
	 * Construct a new menu image
	 */
	public MenuImage(final int x, final int y, final Texture texture) {
		// Passes id -1 and no text, with automatic bounds enabled.
		super(-1, new Sprite(x, y, texture), null, true);
	}
}
