/*
 * Builds a yes/no confirmation dialog out of engine menu objects. It has a prompt label and two
 * selectable buttons, and callers compare the selected id against MENU_YES or MENU_NO. The
 * slide-in and slide-out transitions are attached after all objects are added.
 */
package com.briveren.jewelsseasons.menu;

import android.opengl.GLES20;

import com.briveren.engine.Engine;
import com.briveren.engine.GameActivity;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.menus.transitions.MenuSlideIn;
import com.briveren.engine.menus.transitions.MenuSlideOut;
import com.briveren.jewelsseasons.Game;

public class ExitMenu extends Menu {

	/**
	 * Button ids. The prompt object gets id -1 and a false final flag, where both buttons pass
	 * true.
	 */
	public static final int MENU_YES = 0;
	public static final int MENU_NO = 1;
	
	public ExitMenu(GameActivity parent) {
		super(parent);

		Text txt = new Text("DO YOU REALLY WANT TO EXIT?", Game.mInstance.mFontXmSmall, 0,0);
		txt.setColor(Game.FONT_COLOR_SEASON_2012_VALENTINES_DAY);
		txt.scaleToRealAspect();
		
		Sprite spr = new Sprite(Game.getTexture("btn_small_green"));
		// The prompt's sprite is centred at y 300, then given alpha 0 with standard alpha
		// blending, so the green button texture does not show behind the text. It skips
		// scaleToRealAspect, so the centring uses its default scale.
		spr.setXY( (Engine._fixedWidth - spr.getScaledWidth()) / 2f, 300f);
		spr.setBlend(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		spr.setAlpha(0f);
		MenuObject mb = new MenuObject(-1, spr, txt, false); 
		addMenuObject(mb);
		
		// Both buttons share row 400, each inset 80 from an opposite edge. The NO button subtracts
		// its own scaled width so that its right edge, not its left, sits 80 from the right side.
		int y = 400;
		spr = new Sprite(Game.getTexture("btn_small_pink"));
		spr.scaleToRealAspect();
		spr.setXY(80f, y);
		txt = new Text("YES", Game.mInstance.mFontXmSmall);
		txt.scaleToRealAspect();
		mb = new MenuObject(MENU_YES, spr, txt, true);
		addMenuObject(mb);
		
		spr = new Sprite(Game.getTexture("btn_small_green"));
		spr.scaleToRealAspect();
		spr.setXY(Engine._fixedWidth - spr.getScaledWidth() - 80f, y);
		txt = new Text("NO", Game.mInstance.mFontXmSmall);
		txt.scaleToRealAspect();
		mb = new MenuObject(MENU_NO, spr, txt, true);
		addMenuObject(mb);
		
		setStartTransition(new MenuSlideIn());
		setExitTransition(new MenuSlideOut());				
	}

}
