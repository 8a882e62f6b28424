/*
 * Slides menu objects up into place from below the screen: begin shifts each down by
 * Engine._fixedHeight, then loop launches the next object toward its default spot whenever mTimer
 * falls below zero, reloading it to 100.
 */
package com.briveren.engine.menus.transitions;

import com.briveren.engine.Engine;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.menus.MenuTransition;

/**
 * Slide-in menu-entry transition
 * 
 */
public class MenuSlideIn extends MenuTransition {

	private long mTimer;

	private int mObjectCnt;

	private Menu mMenu;

	private MenuObject mMenuObject;

	@Override
	public void begin(final Menu menu) {

		super.begin(menu);

		mMenu = menu;

		for (final MenuObject mo : mMenu.getMenuObjectsList()) {
			mo.setY(mo.mDefY + Engine._fixedHeight);
		}

		mObjectCnt = 0;

	}

	@Override
	public void loop(final long elapsedTime) {
		if (running) {
			mTimer -= elapsedTime;

			if (mObjectCnt >= mMenu.getMenuObjectsList().size()) {
				// Only the last launched object is checked, since it started last, before the menu
				// is told the transition is complete.
				if (mMenuObject.getBackgroundSprite().isFlewIn()) {
					running = false;
					mMenu.onStartTransitionComplete();
				}
			} else {
				if (mTimer < 0) {
					mTimer = 100;
					mMenuObject = mMenu.getMenuObjectsList().get(mObjectCnt);
					mMenuObject.flyAt(mMenuObject.mDefX, mMenuObject.mDefY, 1300);
					mObjectCnt++;
				}
			}
		}

	}

}
