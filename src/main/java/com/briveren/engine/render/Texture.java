/*
 * Describes one image inside an atlas: its pixel rectangle, an optional tile grid that splits it
 * into frames, and the atlas whose GL texture holds it. A texture comes either from an atlas XML
 * entry or from a bitmap handed over through createFromBitmap, which keeps the pixels until the
 * atlas packs and uploads them.
 */
package com.briveren.engine.render;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A named region of a TextureAtlas, divided into a grid of equally sized tiles (1x1 by default).
 * Positions and sizes are in atlas pixels.
 */
public class Texture {
    public int _atlasX, _atlasY, _width, _height;
    public int _tileCols = 1, _tileRows = 1;
    public boolean _flipH, _flipV;
    public TextureAtlas _textureAtlas;

    /** Lookup key, without ".png"; null for inserted textures. */
    String _name;
    /** Pixels of a runtime texture, kept until TextureAtlas packs them. */
    Bitmap _bitmap;

    /**
     * Makes this texture from a runtime bitmap; TextureAtlas.insert gives it its place in an atlas.
     */
    public void createFromBitmap(Bitmap bmp, int cols, int rows) {
        _bitmap = bmp;
        _width = bmp.getWidth();
        _height = bmp.getHeight();
        setTileCount(cols, rows);
    }

    /** Sets the grid on this shared texture, so call it before sprites are made from it. */
    public void setTileCount(int cols, int rows) {
        _tileCols = cols;
        _tileRows = rows;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public int getTileColumnCount() {
        return _tileCols;
    }

    public int getTileRowCount() {
        return _tileRows;
    }

    public int getTileCount() {
        // Number of grid cells; for example, 4 columns by 2 rows gives 8.
        return _tileCols * _tileRows;
    }

    /** Binds the atlas this texture lies in. */
    public void select(GL10 gl) {
        // Until the atlas has been uploaded, mTextureId is still 0, so this binds GL's default
        // texture instead of the atlas.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureAtlas.mTextureId);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, _textureAtlas.mOptions.mTexEnvMode);
    }
}
