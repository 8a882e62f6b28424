package com.briveren.engine;

import com.briveren.engine.entities.DynamicObject;
import com.briveren.engine.entities.ObjectPool;
import com.briveren.engine.entities.TextSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text block
 */
public class Text extends DynamicObject {
	
	public float charWidth;
	public float charFullWidth;

	/**
	 * Text array 
	 */
	public TextSprite[] mSprite;
	
	private char[] mChar;
	private int mSpriteLen;
	public Font mFont;
	private String mString;
	
	public float mWidth;
    private float mWidestLine;
	public float mHeight;
	
	private int i;
	private int r;
	private int characterIndex;
	
	private float x;
	private float y;
	
	private byte mAnchor = ANCHOR_LEFT;
	
	private boolean mRestoreBlend;
	private int mBlendSrc = -1;
	private int mBlendDst = -1;
	
	public static final byte ANCHOR_LEFT = 0;
	public static final byte ANCHOR_RIGHT= 1;
	public static final byte ANCHOR_CENTER = 2;
	public static final byte ANCHOR_TOP_LEFT = 3;
	
	/**
     * Align to the horizontal center of the Text block
     * and/or baseline.
     */
    public static final int HCENTER = 1;
    /**
     * Align to the vertical center of the Text block
     * and/or baseline.
     */
    public static final int VCENTER = 2;

    /**
     * Align to the left edge of the Text block.
     */
    public static final int LEFT = 4;

    /**
     * Align to the right edge of the Text block.
     */
    public static final int RIGHT = 8;

    /**
     * <p>Align to the top edge of the Text block,
     * where the top of the Text block and top
     * of a Text line are at the same location.</p>
     */
    public static final int TOP = 16;

    /**
     * <p>Align to the bottom edge of the Text block,
     * where the bottom of the Text block is the same
     * as the bottom of a Text line.</p>
     */
    public static final int BOTTOM = 32;

    /**
     * <p>Align to the baseline of the Text.</p>
     */
    public static final int BASELINE = 64;
    
	/**
	 * Text must not be null. The start position is kept because sprites are laid out at (_startX,
	 * _startY), and drawFrame moves them by (_x - _startX, _y - _startY).
	 */
	public Text(String text, Font font, int nX, int nY, byte anchor) {
		super(nX, nY, 10, 10);
		mString = text;
		mFont = font;
		_x = nX;
		_y = nY;
		_startX = nX;
		_startY = nY;
		mAnchor = anchor;
		mChar = text.toCharArray();
		init();
	}
	
	/**
	 * Create Text object assigned to game engine
	 * @param text Text to be made into a Text object
	 * @param font Font texture set to use
	 */
	public Text(String text, Font font) {
		this(text, font, 0, 0, ANCHOR_LEFT);
	}
	
	public Text(String text, Font font, byte anchor) {
		this(text, font, 0, 0, anchor);
	}
	
	public Text(String text, Font font, int nX, int nY) {
		this(text, font, nX, nY, ANCHOR_LEFT);
	}
	
	/**
	 * Sprites go back to the old font's pool before mFont is replaced, because init checks new
	 * ones out of the new font's pool.
	 */
	public void setFont(Font font) {
		// recycle sprite objects
		for (TextSprite sprite : mSprite) {
			mFont.mSpritePool.checkIn(sprite);
		}
		mFont = font;
		init();
	}
	
	public void setAnchor(byte anchor) {
		mAnchor = anchor;
	}
	
	public String getText() {
		return mString;
	}

	public void setText(char[] text) {
		mChar = text;
		mString = new String(text);
		updateText();
	}
	
	public void setText(String string) {
		mString = string;
		mChar = mString.toCharArray();
		updateText();
	}
	
	public void setTextAndColor(String string, float r, float g, float b, float a) {
		mString = string;
		mChar = mString.toCharArray();
		setColor(r,g,b,a);
		updateText();
	}
	
	/**
	 * Sprites are reused only when the character count matches. Otherwise all of them are returned
	 * and init checks out a fresh set.
	 */
	private void updateText() {
		if (mChar.length != mSprite.length) {
			// size is different; start over
			for (TextSprite sprite : mSprite) {
				mFont.mSpritePool.checkIn(sprite);
			}
			init();
		} else {
			// needs refreshing
			reInit();
		}
	}
	
	/**
	 * Scale vertically to match the real screen aspect
	 */
	public void scaleToRealAspect() {
		// The vertical scale is realAspect / fixedAspect; the horizontal scale stays 1.
		setScale(1f,Engine._realAspect/Engine._fixedAspect);		
	}
	
	@Override
	public void setScale(float sx, float sy) {
		super.setScale(sx, sy);
		reInit();
	}
	
	@Override
	public void setScaleX(float sx) {
		super.setScaleX(sx);
		reInit();
	}
	
	@Override
	public void setScaleY(float sy) {
		super.setScaleY(sy);
		reInit();
	}
	
	/**
	 * Moves the existing sprites without checking any out. This needs mSprite to hold exactly one
	 * sprite per entry of mChar.
	 */
	private void reInit() {
		mWidth = 0;
        mWidestLine = 0;
		x = _startX;
		y = _startY;
		mHeight = (mFont.mFontHeight)*_scaleY;
		// Truncated so each line step is a whole number of pixels. mHeight starts at one line and
		// grows by one per newline.
		int scaledFontHeight = (int) mHeight;
		mSpriteLen = mSprite.length;
		for (i = 0;i < mSpriteLen;i++) {
            switch (mChar[i]) {
                default:
                    // Font tables start at space (32), so every character except newline must be
                    // at least 32. For example, 'A' (65) reads entry 33 and shows tile 34.
                    characterIndex = mChar[i]-32;
                    // charWidth stays unscaled here; after init it holds the scaled width.
                    charWidth = mFont.mCharWidth[mChar[i]-32];
                        mSprite[i].setTileIndex(characterIndex+1);
                        mSprite[i].setScale(_scaleX, _scaleY);
                        // Shifts left by half the gap between the widest glyph and this one. For
                        // example, a widest half-width of 10, this glyph's 6 and scale 1 give a 4
                        // px shift left.
                        mSprite[i].setXY(x-(int)((mFont.biggestHalfWidth-mFont.mCharHalfWidth[mChar[i]-32])*_scaleX),
                                        (y - scaledFontHeight) + mFont.mCharDescent[characterIndex]*_scaleY);
                        x += charWidth*_scaleX;
                        mWidth += charWidth*_scaleX;
                    break;
                // A newline still takes a sprite, so sprite i always matches character i.
                case '\n':
                    y += scaledFontHeight;
                    x = _startX;
                    mSprite[i].setTileIndex(1);
                    // mWidestLine keeps the widest finished line. For "ab\ncdef" the block width is
                    // the width of "cdef".
                    mWidestLine = mWidth>mWidestLine? mWidth:mWidestLine;
                    mHeight += scaledFontHeight;
                    mWidth=0;
                    break;
            }
		}
        mWidth = mWidth>mWidestLine? mWidth:mWidestLine;
		_width = mWidth;
		_height = mHeight;
	}
	
	private void init() {
		mWidth = 0;
        mWidestLine = 0;
		x = _startX;
		y = _startY;
		// Takes one sprite per character from the current font's pool. Any sprites held before
		// must already be checked in.
		mSprite = new TextSprite[mChar.length];
		mSpriteLen = mSprite.length;
		mHeight = (mFont.mFontHeight)*_scaleY;
		int scaledFontHeight = (int) mHeight;
		for (i = 0;i < mSpriteLen;i++) {
			switch (mChar[i]) {
                default:
                    characterIndex = mChar[i]-32;
                    charFullWidth = mFont.mCharFullWidth[mChar[i]-32];
                    // Scaled here, unlike in reInit.
                    charWidth = mFont.mCharWidth[mChar[i]-32]*_scaleX;
                    mSprite[i] = mFont.mSpritePool.checkOut(0);
                    mSprite[i].setTileIndex(characterIndex + 1);
                    mSprite[i].setScale(_scaleX, _scaleY);
                    mSprite[i].setXY(x - (int)((mFont.biggestWidth - charFullWidth)/2*_scaleX),
                            (y - scaledFontHeight) + mFont.mCharDescent[characterIndex]*_scaleY);

                    x += charWidth;
                    mWidth += charWidth;
                    break;
                case '\n':
                    y += scaledFontHeight;
                    x = _startX;
                    mSprite[i] = mFont.mSpritePool.checkOut(0);
                    characterIndex = -12;
                    mSprite[i].setTileIndex(characterIndex + 1);
                    mWidestLine = mWidth>mWidestLine? mWidth:mWidestLine;
                    mWidth=0;
                    mHeight += scaledFontHeight;
                    break;
            }
		}

        mWidth = mWidth>mWidestLine? mWidth:mWidestLine;
		_width = mWidth;
		_height = mHeight;
	}
	
	@Override
	public void kill() {
		removeAllModifiers();
		checkIn();
		resetDynamics();
	}
	
	/**
	 * Clear TextSprite array to remove from game engine/graphics layers
	 */
	public void clear() {
		if (mSprite != null) {
			for (TextSprite sprite : mSprite) {
				mFont.mSpritePool.checkIn(sprite);
			}
			mSprite = new TextSprite[0];
			mSpriteLen = 0;
		}
	}
	
	public void setBlend(int src, int dst) {
		mBlendSrc = src;
		mBlendDst = dst;
	}
	
	@Override
	public void drawFrame(GL10 gl) {
		// Once checked in or hidden, the text draws nothing.
		if (mCheckedIn || !_visible) {
			return;
		}
		// select font texture before drawing
		mFont.select(gl);
        gl.glLoadIdentity();
        // Rotates about the pivot by translating to it, rotating, and translating back. The shake
        // offset is added to the return translation unless _noShakeEffects is set.
        if(_rotation != 0f){
            if(_rotationPivotRelative){
                gl.glTranslatef(_x + _rotationPivotX, _y + _rotationPivotY,0);
                gl.glRotatef(getRotation(),0,0,1);
                if(_noShakeEffects)
                    gl.glTranslatef((_x + _rotationPivotX)*-1f,(_y + _rotationPivotY)*-1f,0);
                else
                    gl.glTranslatef((_x + _rotationPivotX)*-1f + Engine.getInstance()._shakeOffsetsCurrent[0],
                                    (_y + _rotationPivotY)*-1f + Engine.getInstance()._shakeOffsetsCurrent[1],0);
            }
            else{
                gl.glTranslatef(_rotationPivotX, _rotationPivotY,0);
                gl.glRotatef(_rotation,0,0,1);
                if(_noShakeEffects)
                    gl.glTranslatef(_rotationPivotX*-1f,_rotationPivotY*-1f,0);
                else
                    gl.glTranslatef(_rotationPivotX*-1f + Engine.getInstance()._shakeOffsetsCurrent[0],
                                    _rotationPivotY*-1f + Engine.getInstance()._shakeOffsetsCurrent[1],0);
            }
        }
        if (mBlendSrc > -1) {
        	gl.glBlendFunc(mBlendSrc, mBlendDst);
        	mRestoreBlend = true;
        }
        // Runs after the custom blend, so any alpha other than 1 overrides setBlend with standard
        // alpha blending.
        if (mAlpha != 1) {
        	// Enable alpha blending
        	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        	mRestoreBlend = true;
        }
        Engine.setGlColor(gl, mRed, mGreen, mBlue, mAlpha);
		// Align according to anchor
		switch (mAnchor) {
            case ANCHOR_LEFT:
            	gl.glTranslatef(_x-_startX,_y-_startY,0);
                break;
            case ANCHOR_RIGHT:
				// Shifts left by the widest line, so the text ends at _x.
				gl.glTranslatef(_x-_startX-mWidth,_y-_startY,0);
                break;
            case ANCHOR_CENTER:
				// this is the correct offset for CENTER
				gl.glTranslatex((int) (_x-_startX-mWidth/2)<<16,
                        ((int) (_y - _startY + (int) (mFont.mAscent * _scaleY / 2)) << 16),
                        0);
                break;
            case ANCHOR_TOP_LEFT:
				gl.glTranslatex((int)(_x-_startX)<<16,(int) ((_y-_startY+ (int) (mFont.mAscent*_scaleY)))<<16,0);
                break;
            default:
                break;
        }

		for (i = 0;i < mSpriteLen;i++) {
			mSprite[i].drawFrame(gl);
		}
		
		// Resets to GL_ONE / GL_ONE_MINUS_SRC_ALPHA, but only when this draw changed the blend
		// function.
		if (mRestoreBlend) {
        	// Restore default blending
        	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        	mRestoreBlend = false;
        }
		
	}
	
	@Override
	public void updateMovement(long dt) {
		if (!mRemoved && !mCheckedIn) {
			// update movement
			super.updateMovement(dt);
			// update animation
			for (r = 0;r < MAX_MODIFIERS;r++) {
				if (mModifierArr[r] != null) mModifierArr[r].onUpdate(this, dt);
			}
		}
	}
	
	/**
	 * Revive after being checked in
	 */
	public void revive() {
		_visible = true;
		mRemoved = false;
		mCheckedIn = false;
	}
	
	private ObjectPool<Text> mObjectPool;
	
	/**
	 * Set text ObjectPool to return to once done with
	 * @param pool
	 */
	public void setPool(ObjectPool<Text> pool) {
		mObjectPool = pool;
	}
	
	/**
	 * Set by ObjectPool when checked in
	 */
	public boolean mCheckedIn;
	
	/**
	 * Return to ObjectPool
	 */
	public void checkIn() {
		if (!mCheckedIn) {
			mCheckedIn = true;
			if (mObjectPool != null) mObjectPool.checkIn(this);
		}
	}

    /**
     * Read only when the text is drawn rotated.
     */
    public boolean _noShakeEffects;
}
