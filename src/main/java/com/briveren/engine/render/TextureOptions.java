/*
 * Immutable set of GL parameters; TextureAtlas applies the filters at upload, and Texture.select
 * applies the environment mode.
 */
package com.briveren.engine.render;

/**
 * GL filters and texture environment mode an atlas is drawn with.
 */
public class TextureOptions {
    final int mMinFilter, mMagFilter, mTexEnvMode;

    public TextureOptions(int minFilter, int magFilter, int texEnvMode) {
        mMinFilter = minFilter;
        mMagFilter = magFilter;
        mTexEnvMode = texEnvMode;
    }
}
