package com.briveren.engine.menus;

/**
 * 
 * Inherit this class to create custom MenuTransition's
 * 
 */
public class MenuTransition {
	
	public boolean running = false;

	/**
	 * begin only marks the transition running. Subclasses override begin and loop.
	 */
	public void begin(Menu _menu) {
		running = true;		
	}

	public void loop(long loopT) {
		
	}
}
