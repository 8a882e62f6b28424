package com.briveren.engine.menus;

/**
 * Callback base class. Menu runs it once, after the menu has been removed.
 */
public class Action {
	/**
	 * Play the action
	 */
	public void execute() {		
	}
}
