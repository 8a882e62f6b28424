/*
 * Draws one textured or flat-coloured quad with OpenGL ES 1 client arrays, keeping its corner and
 * texture coordinates in two small direct float buffers that are rewritten in place. selectTile
 * maps a 1-based tile number in the texture's grid to atlas UV coordinates and applies the
 * texture's flips. drawFrame rebuilds the vertex quad from position, offset and scale on every
 * call. updateMovement adds tile animation, modifier updates and an on-screen check to the
 * inherited motion, and skips sprites that are removed or back in their pool. Drawing leaves the
 * GL blend and texture state as Engine set it, so each sprite starts from the same state.
 */
package com.briveren.engine.entities;

import com.briveren.engine.Engine;
import com.briveren.engine.handlers.AnimationHandler;
import com.briveren.engine.handlers.OutOfBoundsHandler;
import com.briveren.engine.render.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad showing one tile of a texture, or a flat quad in its tint colour when it has no texture.
 * Runs its modifiers, tile animation and out-of-bounds check, and can be pooled.
 */
public class Sprite extends DynamicObject
{
    /** Set while the sprite is back in its pool; it then neither moves nor draws. */
    public boolean mCheckedIn;
    /** 0 scales from the top-left corner, 1 about the centre. */
    public int mScalePivot;
    /** A flag for the caller's use; the sprite itself does not read it. */
    public boolean mSetTexParam;
    public AbstractActor _parentActor;
    public ArrayList<Sprite> _children = new ArrayList<Sprite>();
    public int _textureId;
    /** True while the scaled sprite overlaps the fixed screen, updated each movement step. */
    public boolean _onScreen;

    private Texture _texture;
    private int _tileIndex;
    private ObjectPool<Sprite> mObjectPool;
    private OutOfBoundsHandler mOutOfBoundsHandler;
    private AnimationHandler mAnimationHandler;
    private boolean mAnimating;
    private int mFirstTile, mLastTile, mLoopsLeft;
    private float mFrameTime, mFrameElapsed;
    /**
     * -1 means no sprite-specific blend; drawFrame applies one only when the source is above -1.
     */
    private int mBlendSrc = -1;
    private int mBlendDst = -1;
    /**
     * Eight floats: x and y for each of the four corners.
     */
    private final float[] mVertices = new float[8];
    private final float[] mTexCoords = new float[8];
    /**
     * Each sprite owns its buffers, so drawing allocates nothing per frame.
     */
    private final FloatBuffer mVertexBuffer = newBuffer();
    private final FloatBuffer mTexCoordBuffer = newBuffer();

    /** Sized to one tile of the texture. */
    public Sprite(Texture texture)
    {
        this(0, 0, texture);
    }

    public Sprite(float x, float y, Texture texture)
    {
        // One tile's size: a 256 by 128 texture with 4 columns and 2 rows gives 64 by 64.
        this(x, y, texture.getWidth() / texture.getTileColumnCount(),
                texture.getHeight() / texture.getTileRowCount(), texture);
    }

    /** An untextured quad in the tint colour. */
    public Sprite(float x, float y, float width, float height)
    {
        this(x, y, width, height, null);
    }

    /** The texture's first tile stretched over width x height. */
    public Sprite(float x, float y, float width, float height, Texture texture)
    {
        super(x, y, width, height);
        _texture = texture;
        // Run even without a texture, so the tile index starts at 1 in every case.
        selectTile(1);
    }

    private static FloatBuffer newBuffer()
    {
        // 32 bytes hold 8 floats; the GL pointer calls read direct buffers in native byte order.
        return ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public Texture getTexture() { return _texture; }

    /** Shows the first tile of the texture and takes its tile size. */
    public void setTexture(Texture texture)
    {
        _texture = texture;
        _width = texture.getWidth() / texture.getTileColumnCount();
        _height = texture.getHeight() / texture.getTileRowCount();
        selectTile(1);
    }

    /** 1-based and row by row, as in TextSprite; indices outside the grid are ignored. */
    public void setTileIndex(int index)
    {
        // selectTile does no range check, so this guard is what keeps out tiles beyond the grid.
        if (_texture != null && index > 0 && index <= _texture.getTileCount())
            selectTile(index);
    }

    private void selectTile(int index)
    {
        _tileIndex = index;
        if (_texture == null)
            return;
        // Tile size within the texture; with a width of 128 and 4 columns, xs is 32.
        float xs = _texture._width / (float) _texture._tileCols;
        float ys = _texture._height / (float) _texture._tileRows;
        // Tile 6 with 4 columns lies in column 5 % 4 = 1 and row 5 / 4 = 1, so it starts one tile
        // to the right and one tile down from the texture's atlas corner.
        float x1 = _texture._atlasX + ((index - 1) % _texture._tileCols) * xs;
        float y1 = _texture._atlasY + ((index - 1) / _texture._tileCols) * ys;
        // Dividing by the atlas size turns atlas pixels into 0 to 1 texture coordinates.
        float u1 = x1 / _texture._textureAtlas._width, u2 = (x1 + xs) / _texture._textureAtlas._width;
        float v1 = y1 / _texture._textureAtlas._height, v2 = (y1 + ys) / _texture._textureAtlas._height;
        // Swapping the U ends mirrors the tile horizontally; the V swap below mirrors it
        // vertically.
        if (_texture._flipH)
        {
            float u = u1;
            u1 = u2;
            u2 = u;
        }
        if (_texture._flipV)
        {
            float v = v1;
            v1 = v2;
            v2 = v;
        }
        setQuad(mTexCoords, mTexCoordBuffer, u1, v1, u2, v2);
    }

    /** Corners in strip order top-left, top-right, bottom-left, bottom-right. */
    private static void setQuad(float[] quad, FloatBuffer buffer, float x1, float y1, float x2, float y2)
    {
        quad[0] = quad[4] = x1;
        quad[2] = quad[6] = x2;
        quad[1] = quad[3] = y1;
        quad[5] = quad[7] = y2;
        // Rewinding after the write means both the next put and GL's read start at the first
        // float.
        buffer.put(quad).position(0);
    }

    public void scaleToRealAspect()
    {
        // Fixed 480 by 800 (0.6) on a 720 by 1280 surface (0.5625) gives a y scale of 0.9375.
        setScale(1f, Engine._realAspect / Engine._fixedAspect);
    }

    public void setBlend(int src, int dst)
    {
        mBlendSrc = src;
        mBlendDst = dst;
    }

    public void setPool(ObjectPool<Sprite> pool) { mObjectPool = pool; }

    /** Returns the sprite to its pool once; it stays in its layer. */
    public void checkIn()
    {
        // The flag keeps a second checkIn from putting the sprite into its pool twice.
        if (!mCheckedIn)
        {
            mCheckedIn = true;
            if (mObjectPool != null)
                mObjectPool.checkIn(this);
        }
    }

    /** Makes a checked-in or removed sprite live and visible again. */
    public void revive()
    {
        _visible = true;
        mRemoved = false;
        mCheckedIn = false;
    }

    @Override
    public void kill()
    {
        // Modifiers are dropped, the sprite returns to its pool, and all motion and any flight are
        // cancelled.
        removeAllModifiers();
        checkIn();
        resetDynamics();
    }

    public void attachToActor(AbstractActor actor) { _parentActor = actor; }

    public void setOutOfBoundsHandler(OutOfBoundsHandler handler) { mOutOfBoundsHandler = handler; }

    public void setAnimationHandler(AnimationHandler handler) { mAnimationHandler = handler; }

    /**
     * Steps through the tiles firstTile..lastTile, frameTime ms each, loops times (forever when
     * loops is 0), starting at firstTile, or at the current tile when fromStart is false and it
     * lies in the range.
     */
    public void animate(int firstTile, int lastTile, float frameTime, int loops, boolean fromStart)
    {
        mFirstTile = firstTile;
        mLastTile = lastTile;
        mFrameTime = frameTime;
        mLoopsLeft = loops;
        mFrameElapsed = 0;
        mAnimating = true;
        // animate(3, 6, ..., false) while on tile 4 carries on from 4, while on tile 8 it starts
        // at 3.
        if (fromStart || _tileIndex < firstTile || _tileIndex > lastTile)
            setTileIndex(firstTile);
    }

    public boolean isAnimating() { return mAnimating; }

    private void updateAnimation(long interval)
    {
        // A long interval can advance several tiles: with frameTime 50 and an interval of 120, two
        // tiles pass and 20 ms carry over.
        for (mFrameElapsed += interval; mAnimating && mFrameElapsed >= mFrameTime; mFrameElapsed -= mFrameTime)
        {
            int tile = _tileIndex + 1;
            // Loops are counted when the animation wraps; with loops 0 the count never moves, so
            // it runs forever.
            if (tile > mLastTile)
            {
                tile = mFirstTile;
                if (mLoopsLeft > 0)
                {
                    mLoopsLeft--;
                    if (mAnimationHandler != null)
                        mAnimationHandler.endOfLoop(mLoopsLeft);
                    // Returning before the wrap leaves the last tile showing: animate(1, 3, 100,
                    // 1, true) shows 1, 2 and 3, then reports endOfLoop(0) and finished, and stays
                    // on 3.
                    if (mLoopsLeft == 0)
                    {
                        mAnimating = false;
                        if (mAnimationHandler != null)
                            mAnimationHandler.finished(this);
                        return;
                    }
                }
            }
            // An out-of-grid tile is ignored by setTileIndex, but the handler is still told of it.
            setTileIndex(tile);
            if (mAnimationHandler != null)
                mAnimationHandler.onTileIndexChanged(tile, this);
        }
    }

    /** Moves, animates and runs the modifiers' onUpdate, also while hidden; skips checked-in sprites. */
    @Override
    public void updateMovement(long interval)
    {
        // Removed and checked-in sprites are frozen, so neither their modifiers nor their
        // animation advance.
        if (mRemoved || mCheckedIn)
            return;
        super.updateMovement(interval);
        if (mAnimating)
            updateAnimation(interval);
        for (int i = 0; i < MAX_MODIFIERS; i++)
        {
            if (mModifierArr[i] != null)
                mModifierArr[i].onUpdate(this, interval);
        }
        // The test uses the scaled size and ignores offset and rotation; a sprite at x -64 with
        // width 64 ends at 0 and counts as off screen.
        _onScreen = _x + getScaledWidth() > 0 && _x < Engine._fixedWidth
                && _y + getScaledHeight() > 0 && _y < Engine._fixedHeight;
        // The handler is called on every step while the sprite stays off screen, not just once.
        if (!_onScreen && mOutOfBoundsHandler != null)
            mOutOfBoundsHandler.onOutOfBounds(this);
    }

    /** Runs the modifiers' onDraw, then draws unless checked in or hidden. */
    @Override
    public void drawFrame(GL10 gl)
    {
        if (mCheckedIn)
            return;
        // Modifiers' onDraw runs even for hidden sprites, before the visibility check.
        for (int i = 0; i < MAX_MODIFIERS; i++)
        {
            if (mModifierArr[i] != null)
                mModifierArr[i].onDraw(this, gl);
        }
        if (!_visible)
            return;
        if (_texture != null)
        {
            _texture.select(gl);
        }
        else
        {
            // With texturing off, the tint colour alone fills the quad; both states are switched
            // back on after drawing.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        // Resetting the modelview keeps the previous sprite's rotation from carrying over.
        gl.glLoadIdentity();
        if (_rotation != 0f)
        {
            float px = _rotationPivotX, py = _rotationPivotY;
            // A relative pivot of (32,32) on a sprite at (100,50) turns it about (132,82).
            if (_rotationPivotRelative)
            {
                px += _x;
                py += _y;
            }
            float[] shake = Engine.getInstance()._shakeOffsetsCurrent;
            gl.glTranslatef(px, py, 0);
            gl.glRotatef(_rotation, 0, 0, 1);
            // Rotating about the pivot means moving there, rotating and moving back; the shake
            // offset rides on the way back, so it moves rotated sprites only.
            gl.glTranslatef(shake[0] - px, shake[1] - py, 0);
        }
        boolean restoreBlend = false;
        if (mBlendSrc > -1)
        {
            gl.glBlendFunc(mBlendSrc, mBlendDst);
            restoreBlend = true;
        }
        // Any alpha other than 1 switches to straight-alpha blending, which overrides a custom
        // blend set just above.
        if (mAlpha != 1)
        {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            restoreBlend = true;
        }
        Engine.setGlColor(gl, mRed, mGreen, mBlue, mAlpha);

        float x = _x + _offsetX, y = _y + _offsetY;
        if (mScalePivot == 1)
        {
            // Centred against the resting scale (1, real/fixed aspect), so a sprite at rest stays put.
            x += _width * (1f - _scaleX) / 2;
            // At the resting scale the y shift is 0; on x, a scale of 0.5 with width 64 shifts the
            // quad 16 to the right, centring it.
            y += _height * (Engine._realAspect / Engine._fixedAspect - _scaleY) / 2;
        }
        setQuad(mVertices, mVertexBuffer, x, y, x + getScaledWidth(), y + getScaledHeight());
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer);
        if (_texture != null)
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // Returns to the premultiplied blend Engine set in onSurfaceCreated, which the next sprite
        // expects.
        if (restoreBlend)
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if (_texture == null)
        {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }
    }
}
