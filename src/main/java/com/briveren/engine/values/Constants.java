/*
 * Holds two mutable static limits: texture atlas count and textures per atlas.
 */
package com.briveren.engine.values;

public class Constants {
	//Misc constants
	public static int MAX_TEXTURE_ATLAS_COUNT = 10;
	public static int MAX_TEXTURES_PER_ATLAS = 50;
}
