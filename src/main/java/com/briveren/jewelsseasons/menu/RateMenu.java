/*
 * Shows a seven-line prompt asking the player to rate the game, with YES and NO buttons whose ids
 * are MENU_YES and MENU_NO. The prompt sits higher (220) and the buttons lower (500) than in the
 * exit dialog, leaving room for the taller text. Transitions are set after the objects are added.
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

public class RateMenu extends Menu {

	public static final int MENU_YES = 0;
	public static final int MENU_NO = 1;
	
	public RateMenu(GameActivity parent) {
		super(parent);
		Text txt = new Text("THANK YOU FOR DOWNLOADING\nJEWELS SEASONS! IF YOU\nHAVE A MOMENT, YOU CAN\nRATE THIS GAME OR PROVIDE\nADDITIONAL FEEDBACK ONLINE.\nWOULD YOU LIKE TO RATE\nJEWELS SEASONS NOW?", Game.mInstance.mFontXmSmall);
		txt.setColor(Game.FONT_COLOR_SEASON_2012_VALENTINES_DAY);
		txt.scaleToRealAspect();
		
		Sprite spr = new Sprite(Game.getTexture("btn_small_green"));
		// The prompt's sprite is centred and made invisible with alpha 0 and alpha blending, so
		// only the multi-line text is seen. It is not aspect-scaled.
		spr.setXY( (Engine._fixedWidth - spr.getScaledWidth()) / 2f, 220f);
		spr.setAlpha(0f);
		spr.setBlend(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Id -1 with a false final flag, where the answer buttons pass true.
		MenuObject mb = new MenuObject(-1, spr, txt, false); 
		addMenuObject(mb);
		
		// YES uses the green texture on the left and NO the pink texture on the right, the reverse
		// of the exit dialog's colours.
		int y = 500;
		spr = new Sprite(Game.getTexture("btn_small_green"));
		spr.scaleToRealAspect();
		spr.setXY(80f, y);
		txt = new Text("YES", Game.mInstance.mFontXmSmall);
		txt.scaleToRealAspect();
		mb = new MenuObject(MENU_YES, spr, txt, true);
		addMenuObject(mb);
		
		spr = new Sprite(Game.getTexture("btn_small_pink"));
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
