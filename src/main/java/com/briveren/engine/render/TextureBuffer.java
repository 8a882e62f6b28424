/*
 * Holds the eight texture coordinates that map a quad onto one Texture's rectangle in its atlas,
 * optionally trimmed by clip.
 */
package com.briveren.engine.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Texture coordinates of a whole texture for a quad in strip order top-left, top-right,
 * bottom-left, bottom-right.
 */
public class TextureBuffer {
    private final Texture mTexture;
    /**
     * 32 bytes hold the 8 floats, in native byte order as GL reads them.
     */
    private final FloatBuffer mBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    public TextureBuffer(Texture texture) {
        mTexture = texture;
        clip(0, 0, 0, 0);
    }

    /** Leaves out that many texture pixels on each side of the whole texture. */
    public void clip(int left, int top, int right, int bottom) {
        TextureAtlas atlas = mTexture._textureAtlas;
        // Each coordinate is atlas pixels divided by atlas size; for example, x 64 and width 128
        // in a 1024-wide atlas give u from 0.0625 to 0.1875. The atlas size is read now, so build
        // the buffer after the atlas has stopped growing.
        float u1 = (mTexture._atlasX + left) / (float) atlas._width;
        float u2 = (mTexture._atlasX + mTexture._width - right) / (float) atlas._width;
        float v1 = (mTexture._atlasY + top) / (float) atlas._height;
        float v2 = (mTexture._atlasY + mTexture._height - bottom) / (float) atlas._height;
        mBuffer.put(0, u1).put(1, v1).put(2, u2).put(3, v1).put(4, u1).put(5, v2).put(6, u2).put(7, v2);
    }

    public Texture getTexture() {
        return mTexture;
    }

    public FloatBuffer getBuffer() {
        return mBuffer;
    }
}
