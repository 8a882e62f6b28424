/*
 * Draws integers with GL from a small texture it builds itself. initialize measures each digit
 * with the Paint, draws the ten digits side by side into a power-of-two bitmap and uploads it;
 * setValue formats the number; draw then emits one textured quad per digit at the measured
 * offsets. initialize needs a current GL context and must run before draw, and shutdown deletes
 * the texture.
 */
package com.briveren.engine.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a number, padded with leading zeros to mMinDigits digits, from a texture holding the
 * digits 0-9 rendered with a Paint.
 */
public class NumericSprite {
    public int mMinDigits;

    private final int[] mTextureId = new int[1];
    /** Left edge of each digit in the texture; entry 10 is the right edge of the 9. */
    private final float[] mDigitX = new float[11];
    private float mTexWidth, mTexHeight, mHeight;
    private String mText = "";
    private final float[] mQuad = new float[8];
    private final FloatBuffer mVertices = newBuffer();
    private final FloatBuffer mTexCoords = newBuffer();

    private static FloatBuffer newBuffer() {
        return ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static int powerOfTwo(float size) {
        int p = 1;
        // Doubles from 1 until it reaches size; for example, 83.5 gives 128, and any size of 1 or
        // less gives 1.
        while (p < size) {
            p <<= 1;
        }
        return p;
    }

    /** Renders the digits and uploads them as a texture. */
    public void initialize(GL10 gl, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, rounded up to whole
        // pixels.
        mHeight = (float) Math.ceil(fm.descent - fm.ascent);
        for (int i = 0; i < 10; i++) {
            // Running sum of rounded-up widths; for example, widths 9, 6 and 9 give left edges 0,
            // 9, 15 and 24.
            mDigitX[i + 1] = mDigitX[i] + (float) Math.ceil(paint.measureText(Integer.toString(i)));
        }
        mTexWidth = powerOfTwo(mDigitX[10]);
        mTexHeight = powerOfTwo(mHeight);
        Bitmap bitmap = Bitmap.createBitmap((int) mTexWidth, (int) mTexHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 10; i++) {
            // Drawing at baseline -ascent puts the top of the line at row 0, which matches v 0 in
            // draw.
            canvas.drawText(Integer.toString(i), mDigitX[i], -fm.ascent, paint);
        }
        gl.glGenTextures(1, mTextureId, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public void shutdown(GL10 gl) {
        gl.glDeleteTextures(1, mTextureId, 0);
    }

    /** value must not be negative. */
    public void setValue(int value) {
        StringBuilder s = new StringBuilder(Integer.toString(value));
        while (s.length() < mMinDigits) {
            // This only pads and never cuts: 42 with mMinDigits 4 gives "0042", while 12345 keeps
            // all five digits.
            s.insert(0, '0');
        }
        mText = s.toString();
    }

    public float getWidth() {
        float width = 0;
        for (int i = 0; i < mText.length(); i++) {
            int d = mText.charAt(i) - '0';
            width += mDigitX[d + 1] - mDigitX[d];
        }
        return width;
    }

    /** Draws with the top-left corner at (x, y) in a view of the given size, y pointing down. */
    public void draw(GL10 gl, float x, float y, float viewWidth, float viewHeight) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // Putting the bottom at viewHeight and the top at 0 makes y grow downwards; the projection
        // is pushed and later popped so the caller's projection is restored.
        gl.glOrthof(0, viewWidth, viewHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // This only binds the texture and sets the pointers; the caller must already have enabled
        // the vertex and texture-coordinate arrays and texturing.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId[0]);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        for (int i = 0; i < mText.length(); i++) {
            int d = mText.charAt(i) - '0';
            float w = mDigitX[d + 1] - mDigitX[d];
            // Digit d's texture column spans mDigitX[d] to mDigitX[d + 1], and its rows run from 0
            // to mHeight.
            quad(mTexCoords, mDigitX[d] / mTexWidth, 0, mDigitX[d + 1] / mTexWidth, mHeight / mTexHeight);
            quad(mVertices, x, y, x + w, y + mHeight);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            x += w;
        }
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /** Corners in strip order top-left, top-right, bottom-left, bottom-right. */
    private void quad(FloatBuffer buffer, float x1, float y1, float x2, float y2) {
        mQuad[0] = mQuad[4] = x1;
        mQuad[2] = mQuad[6] = x2;
        mQuad[1] = mQuad[3] = y1;
        mQuad[5] = mQuad[7] = y2;
        // put writes the eight values starting at position 0, and resetting the position to 0
        // leaves the buffer ready for GL and for the next quad.
        buffer.put(mQuad).position(0);
    }
}
