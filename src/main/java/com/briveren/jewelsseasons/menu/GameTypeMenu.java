/*
 * Stacks five identical buttons vertically, one per game mode, centred on the fixed screen. Each
 * button is labelled from Const.GAME_MODE_NAME and uses the mode constant as its id, so a
 * selection reports the mode directly. setStyle can later re-skin every button at once with a
 * shared texture, font and text colour.
 */
package com.briveren.jewelsseasons.menu;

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
import com.briveren.jewelsseasons.Const;
import com.briveren.jewelsseasons.Game;

public class GameTypeMenu extends Menu {

	public GameTypeMenu(GameActivity parent, TextureAtlas tAtlas, Font font) {
		super(parent);
		
		Text txt = new Text(Const.GAME_MODE_NAME[Const.GAME_MODE_QUICK], font);
		txt.scaleToRealAspect();
		
		Sprite spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		
		// Centres a block of five button heights plus four gaps, then lifts it by one more gap.
		// For example, with h = 80 on a fixed height of 800: (800 - 480) / 2 = 160, and 160 - 20 =
		// 140.
		int dy = 20;
		int h = (int) spr.getScaledHeight();
		int y = (Engine._fixedHeight - (h * 5 + (dy * 4))) / 2;
		y -= dy;
		
		// x is computed once from the first sprite. Every button uses the same texture and
		// scaling, so they all share this left edge.
		int x = (int) ((Engine._fixedWidth - spr.getScaledWidth()) / 2f);
		
		spr.setXY(x, y);
		MenuObject mb = new MenuObject(Const.GAME_MODE_QUICK, spr, txt, true);
		addMenuObject(mb);

		// Each step moves down by one button height plus the 20-unit gap, matching the block
		// height assumed above.
		y += (h + dy);
		
		txt = new Text(Const.GAME_MODE_NAME[Const.GAME_MODE_CLASSIC], font);
		txt.scaleToRealAspect();
		spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		spr.setXY(x, y);
		mb = new MenuObject(Const.GAME_MODE_CLASSIC, spr, txt, true);
		addMenuObject(mb);

		y += (h + dy);
		
		txt = new Text(Const.GAME_MODE_NAME[Const.GAME_MODE_TIMED], font);
		txt.scaleToRealAspect();
		spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		spr.setXY(x, y);
		mb = new MenuObject(Const.GAME_MODE_TIMED, spr, txt, true);
		addMenuObject(mb);

		y += (h + dy);
		
		txt = new Text(Const.GAME_MODE_NAME[Const.GAME_MODE_KEEPER], font);
		txt.scaleToRealAspect();
		spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		spr.setXY(x, y);
		mb = new MenuObject(Const.GAME_MODE_KEEPER, spr, txt, true);
		addMenuObject(mb);

		y += (h + dy);
		
		txt = new Text(Const.GAME_MODE_NAME[Const.GAME_MODE_INFINITE], font);
		txt.scaleToRealAspect();
		spr = new Sprite(Game.getTexture("vd_menu_button_up"));
		spr.scaleToRealAspect();
		spr.setXY(x, y);
		mb = new MenuObject(Const.GAME_MODE_INFINITE, spr, txt, true);
		addMenuObject(mb);
		
		setStartTransition(new MenuSlideIn());
		setExitTransition(new MenuSlideOut());
	}

	/**
	 * Walks the list from getMenuObjectsList and replaces each object's sprite texture, text font
	 * and text colour. It therefore affects all five mode buttons equally.
	 */
	public void setStyle(Texture txtr, Font font, float[] fontColor) {
		for (MenuObject mb : getMenuObjectsList()) {
			mb.mSprite.setTexture(txtr);
			mb.setTextFont(font);
			mb.setTextFontColor(fontColor);
		}
	}

}
