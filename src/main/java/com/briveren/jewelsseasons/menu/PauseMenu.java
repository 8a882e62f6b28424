/*
 * Builds a pause menu of three stacked, centred buttons: resume, restart and main menu. It uses
 * the same centring arithmetic as the game-mode menu, with a 26-unit gap. Any key event closes the
 * open menu through the engine instance. setStyle re-skins all three buttons together.
 */
package com.briveren.jewelsseasons.menu;

import android.view.KeyEvent;

import com.briveren.engine.Engine;
import com.briveren.engine.Font;
import com.briveren.engine.GameActivity;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.menus.transitions.MenuSlideIn;
import com.briveren.engine.menus.transitions.MenuSlideOut;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureAtlas;
import com.briveren.jewelsseasons.Game;

public class PauseMenu extends Menu {

	public static final int MENU_BUTTON_RESUME = 1;
	public static final int MENU_BUTTON_RESTART = 2;
	public static final int MENU_BUTTON_BACK_TO_MAIN_MENU = 3;
	
	public PauseMenu(GameActivity parent, TextureAtlas tAtlas, Font font) {
		super(parent);
		
		Text txt = new Text("RESUME", font);
		txt.scaleToRealAspect();
		
		Sprite spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		
		int dy = 26;
		int h = (int) spr.getScaledHeight();
		// Three button heights plus two gaps, centred and then lifted by one gap. For example,
		// with h = 80 on a height of 800: (800 - 292) / 2 = 254, and 254 - 26 = 228.
		int y = (Engine._fixedHeight - (h * 3 + (dy * 2))) / 2;
		y -= dy;
		
		// All three buttons share this x because they use the same texture and scale.
		int x = (int) ((Engine._fixedWidth - spr.getScaledWidth()) / 2f);
		
		spr.setXY(x, y);
		MenuObject b = new MenuObject(MENU_BUTTON_RESUME, spr, txt, true);
		addMenuObject(b);
		
		// Moves down one button height plus the gap for the next button.
		y += (h + dy);
		
		txt = new Text("RESTART", font);
		txt.scaleToRealAspect();
		spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		spr.setXY(x, y);
		b = new MenuObject(MENU_BUTTON_RESTART, spr, txt, true);
		addMenuObject(b);

		y += (h + dy);
		
		txt = new Text("MAIN MENU", font);
		txt.scaleToRealAspect();
		spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		spr.setXY(x, y);
		b = new MenuObject(MENU_BUTTON_BACK_TO_MAIN_MENU, spr, txt, true);
		addMenuObject(b);
		
		setStartTransition(new MenuSlideIn());
		setExitTransition(new MenuSlideOut());				
	}

	/**
	 * Ignores keyCode and event. It closes the menu through Engine.getInstance() and returns true,
	 * so every key reaching this menu is treated as handled.
	 */
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		Engine.getInstance().closeMenu();
		return true;
	}

	/**
	 * Applies one texture, font and text colour to each object in getMenuObjectsList.
	 */
	public void setStyle(Texture txtr, Font font, float[] fontColor) {
		for (MenuObject mb : getMenuObjectsList()) {
			mb.mSprite.setTexture(txtr);
			mb.setTextFont(font);
			mb.setTextFontColor(fontColor);
		}
	}
	
}
