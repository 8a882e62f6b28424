/*
 * Creates a menu that adds no objects and attaches only slide-in and slide-out transitions. The
 * two public ids give results for comparison.
 */
package com.briveren.jewelsseasons.menu;

import com.briveren.engine.Engine;
import com.briveren.engine.GameActivity;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.transitions.MenuSlideIn;
import com.briveren.engine.menus.transitions.MenuSlideOut;
import com.briveren.engine.render.Texture;
import com.briveren.jewelsseasons.Game;

public class ResultScreenMenu extends Menu {

	public static final int MENU_BUTTON_BACK_TO_MAIN_MENU = 1;
	public static final int MENU_BUTTON_RESTART = 2;
	
	public ResultScreenMenu(GameActivity parent) {
		super(parent);
		
		Texture txtr = Game.getTexture("xm_menu_button_up");
		// x centres the texture's unscaled width. For y, the division happens before the
		// multiplication, so a height of 800 gives 266 * 2 = 532.
		int x = (Engine._fixedWidth - txtr.getWidth()) >> 1;
		int y = (Engine._fixedHeight / 3) * 2;
		
		
		setStartTransition(new MenuSlideIn());
		setExitTransition(new MenuSlideOut());				
	}

}
