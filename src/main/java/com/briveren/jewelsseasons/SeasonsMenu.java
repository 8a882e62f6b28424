/*
 * Subclass of SwipeMenu that adds no behaviour, passing the activity and both dot textures to
 * SwipeMenu.
 */
package com.briveren.jewelsseasons;

import com.briveren.engine.GameActivity;
import com.briveren.engine.menus.SwipeMenu;
import com.briveren.engine.render.Texture;

public class SeasonsMenu extends SwipeMenu {

       public SeasonsMenu(GameActivity activity, Texture dotEmpty, Texture dotFilled) {
    	   super(activity, dotEmpty, dotFilled);
        }
        
}
