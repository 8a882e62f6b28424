/*
 * Lays out the title screen from top to bottom: the logo, a large PLAY button, and a row of three
 * small icon buttons (rate, hi scores, sound). The whole group is centred vertically and then
 * raised by 20. The sound button is a MenuToggle kept in a field, so setSoundButtonState can bring
 * its on/off state in line with settings held elsewhere. Object ids come from the MENU_BUTTON_
 * constants.
 */
package com.briveren.jewelsseasons.menu;

import com.briveren.engine.Engine;
import com.briveren.engine.GameActivity;
import com.briveren.engine.Text;
import com.briveren.engine.entities.Sprite;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.menus.objects.MenuToggle;
import com.briveren.engine.menus.transitions.MenuSlideIn;
import com.briveren.engine.menus.transitions.MenuSlideOut;
import com.briveren.jewelsseasons.Game;

public class MainMenu extends Menu {
	public static final boolean SHARE_INSTEAD_RATE = false;
	
	public static final int MENU_BUTTON_LOGO = 0;
	public static final int MENU_BUTTON_NEW_GAME = 1;
	public static final int MENU_BUTTON_SOUND = 2;
	public static final int MENU_BUTTON_SCORELOOP = 3;
	public static final int MENU_BUTTON_SHARE = 4;
	public static final int MENU_BUTTON_RATE = 5;
	/**
	 * Assigned in the constructor, so setSoundButtonState can reach the toggle afterwards.
	 */
	private MenuToggle mSndToggle;
	
	public MainMenu(GameActivity parent) {
		super(parent);

		int dy = 30;
		
		// logo
		Sprite spr = new Sprite(Game.getTexture("logo_xm.png"));
		// Screens at most 400 pixels tall, or exactly 640, get a logo at 80% and a 20-unit gap.
		// The logo's vertical scale also carries the realAspect/fixedAspect correction.
		if (Engine._screenHeight <= 400 || Engine._screenHeight == 640) {
			dy = 20;
			spr.setScale(0.8f, (Engine._realAspect / Engine._fixedAspect) * 0.8f);
		} else
			spr.scaleToRealAspect();
		
		// play button
		Sprite spr2 = new Sprite(Game.getTexture("xm_menu_button_up"));
		spr2.scaleToRealAspect();

		// small blue button
		Sprite spr3 = new Sprite(Game.getTexture("btn_small_blue"));
		spr3.scaleToRealAspect();

		// The compound assignment truncates back to int. For example, a gap of 30 with a ratio of
		// 0.75 gives 22.5, which becomes 22.
		dy *= (Engine._fixedAspect / Engine._realAspect);
		// total height
		int h = (int) (spr.getScaledHeight() + spr2.getScaledHeight() + spr3.getScaledHeight()) + dy*2 + Game.mInstance.mFontXmSmall.mAscent;
		
		// Shifting right by 1 halves the free space; the group is then moved up 20.
		int y = (Engine._fixedHeight - h) >> 1;
		
		y -= 20;

		// The cast applies before the division, so the logo's x is an integer-divided centre.
		spr.setXY((int)(Engine._fixedWidth - spr.getScaledWidth()) / 2, y);
		MenuObject mb2 = new MenuObject(MENU_BUTTON_LOGO, spr, null, false); 
		addMenuObject(mb2);
		y += (spr.getScaledHeight() + dy);		
		
		// play button
		spr2.setXY((Engine._fixedWidth - spr2.getScaledWidth()) / 2f, y);
		Text txt = new Text("PLAY", Game.mInstance.mFontXm, 0, 0);
		txt.setColor(Game.FONT_COLOR_SEASON_2012_VALENTINES_DAY);
		txt.scaleToRealAspect();
		MenuObject mb = new MenuObject(MENU_BUTTON_NEW_GAME, spr2, txt, true);
		addMenuObject(mb);
		y += (spr2.getScaledHeight() + dy);
		
		// rate small button
		spr3.setXY(50f, y);
		txt = new Text("RATE", Game.mInstance.mFontXmSmall);
		txt.scaleToRealAspect();
		mb = new MenuObject(MENU_BUTTON_RATE, spr3, txt, true);
		Sprite icon = new Sprite(Game.getTexture("icon_rate.png"));
		icon.scaleToRealAspect();
		mb.setIcon(icon);
		mb.setTextPosition(MenuObject.TEXT_POS_UNDER);
		addMenuObject(mb);
				
		// hi score button
		spr3 = new Sprite(50f, y, Game.getTexture("btn_small_green"));
		spr3.scaleToRealAspect();
		spr3.setXY((Engine._fixedWidth - spr3.getScaledWidth()) / 2f, y);
		txt = new Text("HI SCORES", Game.mInstance.mFontXmSmall);
		txt.scaleToRealAspect();
		mb = new MenuObject(MENU_BUTTON_SCORELOOP, spr3, txt, true);
		icon = new Sprite(Game.getTexture("icon_rank.png"));
		icon.scaleToRealAspect();
		mb.setIcon(icon);
		mb.setTextPosition(MenuObject.TEXT_POS_UNDER);
		addMenuObject(mb);
		
		// sound button
		spr3 = new Sprite(50f, y, Game.getTexture("btn_small_orange"));
		spr3.scaleToRealAspect();
		spr3.setXY(Engine._fixedWidth - spr3.getScaledWidth() - 50f, y);
		txt = new Text("SOUND", Game.mInstance.mFontXmSmall);
		txt.scaleToRealAspect();
		// A toggle rather than a plain object, so the button holds an on/off state that
		// setSoundButtonState can set.
		mSndToggle = new MenuToggle(MENU_BUTTON_SOUND, spr3, txt, true);
		icon = new Sprite(Game.getTexture("icon_sound.png"));
		icon.scaleToRealAspect();
		mSndToggle.setIcon(icon);
		mSndToggle.setTextPosition(MenuObject.TEXT_POS_UNDER);
		addMenuObject(mSndToggle);

		setStartTransition(new MenuSlideIn());
		setExitTransition(new MenuSlideOut());
	}

	/**
	 * Passes the flag straight to the sound toggle created in the constructor.
	 */
	public void setSoundButtonState(boolean on) {
		mSndToggle.setState(on);
	}
	
}
