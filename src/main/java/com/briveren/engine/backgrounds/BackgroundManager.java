/*
 * Keeps a fixed-size array of background layers and draws them in index order, so higher indexes
 * draw over lower ones.
 */
package com.briveren.engine.backgrounds;

import javax.microedition.khronos.opengles.GL10;

public class BackgroundManager extends Background {
	
	private Background[] _background;

	private int _layers;
	
	public BackgroundManager(int numLayers){
		_layers = numLayers;
		_background = new Background[_layers];
	}
	
	/**
	 * Add background layer
	 * @param background
	 * @param layerIndex
	 */
	public void addLayer(Background background, int layerIndex){
		_background[layerIndex] = background;
	}
	
	private int i;

	@Override
	public void drawFrame(GL10 gl) {
		// Each slot below the layer count must be filled through addLayer before the first draw.
		for(i = 0;i < _layers;i++)
			_background[i].drawFrame(gl);
	}
	
}
