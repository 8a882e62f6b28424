/*
 * Slides menu objects down off the screen in reverse list order: loop launches the next object
 * toward its default position plus Engine._fixedHeight whenever mTimer falls below zero, reloading
 * it to 100.
 */
package com.briveren.engine.menus.transitions;

import com.briveren.engine.Engine;
import com.briveren.engine.menus.Menu;
import com.briveren.engine.menus.MenuObject;
import com.briveren.engine.menus.MenuTransition;

/**
 * Slide-out exit transition
 * 
 */
public class MenuSlideOut extends MenuTransition {

	private long mTimer;

	private int mObjectCnt;

	private Menu mMenu;

	private MenuObject mMenuObject;

	@Override
	public void begin(final Menu menu) {
		super.begin(menu);
		mMenu = menu;
		mObjectCnt = mMenu.getMenuObjectCount() - 1;
	}

	@Override
	public void loop(final long elapsedTime) {
		if (running) {
			mTimer -= elapsedTime;

			// -1 means index 0, the last object launched, is already on its way.
			if (mObjectCnt == -1) {
				if (mMenuObject.getBackgroundSprite().isFlewIn()) {
					running = false;
					mMenu.onExitTransitionComplete();
				}
			} else {
				if (mTimer < 0) {
					mTimer = 100;
					mMenuObject = mMenu.getMenuObjectsList().get(mObjectCnt);
					mMenuObject.flyAt(mMenuObject.mDefX, mMenuObject.mDefY + Engine._fixedHeight, 1300);
					mObjectCnt--;
				}
			}
		}
	}

}
