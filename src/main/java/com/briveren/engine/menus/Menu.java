/*
 * Runs one screen of menu objects, driven each frame by onMenuLoop. show resets the request flags,
 * adds every object to the engine scene and begins the start transition. Calls to leave only set a
 * flag: exit or closeMenu sets mClosing, gotoMenu sets mNext, and goToPrevious or the back key
 * sets mBack. The next onMenuLoop acts on the flag by removing this menu from the engine and
 * showing the linked next or previous menu. Hotspot hits go to the first object whose hotspot
 * matches, and object touches are passed on to the GameActivity.
 */
package com.briveren.engine.menus;

import android.view.KeyEvent;

import com.briveren.engine.Engine;
import com.briveren.engine.GameActivity;
import com.briveren.engine.Hotspot;

import java.util.ArrayList;

public class Menu {
	/**
	 * onHotspot searches the objects in this list order.
	 */
	protected ArrayList<MenuObject> mMenuObjects = new ArrayList<MenuObject>();	
	private MenuTransition mStartTransition;
	private MenuTransition mExitTransition;
	// Callback before leaving
	private Action mActionOnExit;
	/**
	 * Request flags read by onMenuLoop; only show clears them.
	 */
	protected boolean mNext;
	protected boolean mBack;
	protected boolean mClosing;
	private Menu mNextMenu;
	private Menu mPrevMenu;
	private GameActivity mGameActivity;
	/**
	 * Set once an object has been touched through a hotspot. The matching object's loop clears it
	 * through resetActiveHotspot when the press times out. touch receives it, so a later hotspot
	 * cannot press a second object in the same gesture.
	 */
	private boolean _hotspotActive = false;
	
	/**
	 * Taken when the Menu is constructed, so the Engine instance must exist before any Menu is
	 * built.
	 */
	private Engine mEngine = Engine.getInstance();

	public Menu(GameActivity gameActivity) {
		mGameActivity = gameActivity;
	}

	public void onShow() {
	}

	public void onStartTransitionComplete() {
	}

	/**
	 * When there is an exit transition, exit only begins it; the menu closes when this callback
	 * runs.
	 */
	public void onExitTransitionComplete() {
		closeMenu();
	}
	
	public void onMenuObjectTouchDown(MenuObject menuObject) {			
		mGameActivity.onMenuObjectTouchDown(this, menuObject);
	}
	
	public void onMenuObjectTouch(MenuObject menuObject) {	
		mGameActivity.onMenuObjectTouch(this, menuObject);
	}
	
	public void onMenuObjectTouchUp(MenuObject menuObject) {
		mGameActivity.onMenuObjectTouchUp(this, menuObject);
	}

	public void onExitTransitionBegin() {
	}

	public MenuTransition getStartTransition() {
		return mStartTransition;
	}

	public MenuTransition getExitTransition() {
		return mExitTransition;
	}

	public void setStartTransition(MenuTransition transition) {
		mStartTransition = transition;
	}

	public void setExitTransition(MenuTransition transition) {
		mExitTransition = transition;
	}

	public MenuObject getMenuObject(int position) {
		return mMenuObjects.get(position);
	}

	public ArrayList<MenuObject> getMenuObjectsList() {
		return mMenuObjects;
	}

	public int getMenuObjectCount() {
		return mMenuObjects.size();
	}

	public void addMenuObject(MenuObject menuObject) {
		mMenuObjects.add(menuObject);
	}

	public void removeMenuObject(MenuObject menuObject) {
		mMenuObjects.remove(menuObject);
	}
	
	public void goToPrevious(){
		mBack = true;
	}
	
	/**
	 * Keys other than back, and actions other than key-down, also return true.
	 */
	public boolean onKey(int keyCode, KeyEvent event) {
		// This holds for a back key-down only. With no previous menu it returns false.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			if(mPrevMenu != null){
				mBack = true;
			}else{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Per-frame update: handles a pending close or menu switch, otherwise
	 * updates the menu objects and the transitions.
	 */
	public void onMenuLoop(long loopT) {
		// Closing takes priority over a pending next or back. The exit action runs after this menu
		// is removed and is then cleared, so it runs at most once.
		if(mClosing){
			mEngine.removeMenu();
			if(mActionOnExit != null){
				mActionOnExit.execute();
				mActionOnExit = null;
			}
		}else if(mNext && mNextMenu != null){
			mEngine.removeMenu();			
			mEngine.showMenu(mNextMenu);
		}else if(mBack && mPrevMenu != null){
			mEngine.removeMenu();
			mEngine.showMenu(mPrevMenu);
		}else{
			// Objects run their loop first, so timed-out presses are released before the
			// transitions advance.
			for(MenuObject obj : mMenuObjects){
				obj.loop();
			}
			if (mStartTransition != null) {
				mStartTransition.loop(loopT);
			}
			
			if (mExitTransition != null) {
				mExitTransition.loop(loopT);
			}
		}
	}
	
	public void onHotspot(Hotspot hotspot) {  
		if(!mClosing){
			// Now we call onTouch only for 1st active hotspot
			for (MenuObject menuObject : mMenuObjects) {
				// Objects without a hotspot are skipped, and the match uses equals. Nothing reacts
				// while the menu is closing.
				if(menuObject.getHotspot()!= null && menuObject.getHotspot().equals(hotspot)){
					menuObject.touch(this._hotspotActive); 
					_hotspotActive = true;
					return;
				}
			}
		}
	}
	
	public void onTouchEvent(int _newTouchX, int _newTouchY, int action, boolean _spotHit, int pid) {
	}
	
	public void resetActiveHotspot(){
		this._hotspotActive = false;
	}
	
	public void exit() {
		if (mExitTransition != null) {
			mExitTransition.begin(this);
		} else {
			// Close menu automatically
			closeMenu();
		}
	}
	
	public void removeObjects(){
		for (MenuObject menuObject : mMenuObjects) {
			menuObject.removeFromScene(mEngine, this);
		}
	}
	
	/**
	 * Clearing the flags first stops a menu that is shown again from acting at once on an old
	 * request. onShow runs after the start transition has begun.
	 */
	public void show() {
		mClosing = false;
		mBack = false;
		mNext = false;
		for (MenuObject menuObject : mMenuObjects) {
			menuObject.addToScene(mEngine, this);
		}
		if (mStartTransition != null) {
			mStartTransition.begin(this);
		}
		onShow();		
	}
	
	/**
	 * The back-link lets the back key in the target menu return here. The switch itself happens on
	 * this menu's next onMenuLoop.
	 */
	public void gotoMenu(Menu menu){
		mNext = true;
		this.mNextMenu = menu;
		menu.mPrevMenu = this;
	}
	
	private void closeMenu() {
		closeMenu(0);
	}

	/**
	 * The delay is not read; the method only sets the flag that onMenuLoop acts on.
	 */
	private void closeMenu(int delay) {
		mClosing = true;
	}
	
	public void setOnExitAction(Action action){
		this.mActionOnExit = action;
	}
}
