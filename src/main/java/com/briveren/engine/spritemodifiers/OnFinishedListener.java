/*
 * Callback run when a modifier finishes, with a shared default that kills the drawable.
 */
package com.briveren.engine.spritemodifiers;

import com.briveren.engine.entities.Drawable;

public interface OnFinishedListener
{
		public void onFinished(Drawable sprite);
		public OnFinishedListener mDefaultOnFinishListener = new OnFinishedListener(){
			public void onFinished(Drawable sprite){
				sprite.kill();				
			}
		};
}
