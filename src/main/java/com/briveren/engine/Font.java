/*
 * Renders the 58 characters from space through 'Y' into one bitmap atlas laid out as a grid of 7
 * columns, and records per-character metrics for placing glyphs from that atlas. The constructor
 * first measures every glyph and uses the largest bounds plus padding as the size of every cell.
 * It then draws each glyph into its cell with the fill paint, and with the stroke paint when the
 * outline color differs. Finally it hands the bitmap and the grid size to the texture base class,
 * while the pool hands out text sprites bound to this font.
 */
package com.briveren.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.briveren.engine.entities.ObjectPool;
import com.briveren.engine.entities.TextSprite;
import com.briveren.engine.render.Texture;

public class Font extends Texture {
    
    private static final boolean DEBUG = false;

	/**
	 * Holds the atlas characters in cell order; slot i holds character code i + 32.
	 */
	private char mChar[] = new char[58];
	protected float mCharWidth[];

	protected float biggestWidth = 0.0f;
	protected float biggestHalfWidth = 0.0f;
		
	private Paint mPaint;
	
    /**
     * Supplies TextSprite objects that draw with this font; removing one from the pool needs no
     * cleanup.
     */
    public ObjectPool<TextSprite> mSpritePool = new ObjectPool<TextSprite>() {

        @Override
        protected TextSprite create(int currentSize) {
            return new TextSprite(mFont);
        }

        @Override
        public void onObjectRemove(TextSprite _mPoolElement) {}
    };


	
	private Font mFont = this;
	protected float mCharFullWidth[];
	protected float mCharHalfWidth[];
	protected int mCharDescent[];
	protected int mCharHeight[];
	public int mAscent;
	protected int[] charLeftShift;
	protected int mFontHeight;

	public int getFontHeight() {
		return mFontHeight;
	}

	/**
	 * Creates a font texture in the given size, colors and typeface.
	 * 
	 * @param typeface Typeface!
	 * @param textColor
	 * @param strokeColor outline color, no outline is drawn if equal to textColor
	 * @param size
	 * @param gradient
	 */
	public Font(Typeface typeface, int textColor, int strokeColor, int size, boolean gradient) {
		int lenght = mChar.length;

		// Fills codes 32 through 89, which is 58 values and one per array slot, so 'Z' itself gets
		// no cell.
		for (int i = ' '; i < 'Z'; i++)
			mChar[i - 32] = (char) i;

		mCharWidth = new float[lenght];
		mCharFullWidth = new float[lenght];
		mCharHalfWidth = new float[lenght];
		
		// Create the Paint and set its properties.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(typeface);
		mPaint.setTextSize(size);
		mPaint.setColor(textColor);
		
		Paint outlinePaint = null;
		
		if (strokeColor != textColor) {
			// create a Paint for the outline
	        outlinePaint = new Paint();
	        outlinePaint.setAntiAlias(true);
	        outlinePaint.setTypeface(typeface);
	        outlinePaint.setTextSize(size);	
	        outlinePaint.setStyle(Paint.Style.STROKE);
	        outlinePaint.setStrokeWidth(1);
	        outlinePaint.setColor(strokeColor);
	        outlinePaint.setShadowLayer(1, 0.0f, 0.0f, strokeColor);
		}
        
		int biggestHeight = 0;
		// With 58 characters and 7 columns this is ceil(8.29) = 9 rows.
		int rows = (int) Math.ceil(mChar.length / 7d);
		Rect bounds;

		charLeftShift = new int[lenght];
		mCharDescent = new int[lenght];
		mCharHeight = new int[lenght];

		bounds = new Rect();
		final char singleChar[] = new char[1];
		for (int i = 0; i < lenght; i++) {
			singleChar[0] = mChar[i];

			mPaint.getTextBounds(singleChar, 0, 1, bounds);

			charLeftShift[i] = bounds.left;
			// Adds 3, half of the 6 pixels of padding added to the cell size below, so the
			// baseline sits that far above the glyph's lowest ink within the cell.
			mCharDescent[i] = bounds.bottom + 3;
			// mCharWidth is the advance width, while mCharFullWidth is the tight ink width from
			// the bounds, and the two can differ.
			mCharWidth[i] = mPaint.measureText(singleChar, 0, 1);
			mCharFullWidth[i] = (bounds.right - bounds.left);
			mCharHalfWidth[i] = mCharFullWidth[i] / 2f;
			if (mCharFullWidth[i] > biggestWidth)
				biggestWidth = mCharFullWidth[i];

			mCharHeight[i] = (bounds.bottom - bounds.top);
			if (mCharHeight[i] > biggestHeight) biggestHeight = mCharHeight[i];
		}
		// Paint ascent is negative above the baseline, hence abs; the stored value is the ascent
		// magnitude minus the descent magnitude.
		mAscent = (int) Math.abs(mPaint.ascent());
		mAscent = (int) (mAscent - Math.abs(mPaint.descent()));
		
		
		// Pads every cell by 6 pixels in each direction; the widest and tallest glyphs decide the
		// size of all cells.
		biggestWidth += 6;
		biggestHalfWidth = biggestWidth / 2f;
		biggestHeight += 6;
		mFontHeight = biggestHeight;

		int bitmapWidth = (int) (biggestWidth * 7);
		int bitmapHeight = rows * biggestHeight;

		// The shader is set only after measuring and only on the fill paint, and it spans one font
		// height with REPEAT, so every row of cells gets the same vertical gradient.
		if (gradient) {
			Shader s = new LinearGradient(0, 0, 0, mFontHeight, new int[] {-1, -1, -6250336}, new float[] {0, .5f, 1}, Shader.TileMode.REPEAT);
			mPaint.setShader(s);
		}
		
		Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		int x;
		int y;
		int col;
		int row;
		for (int i = 0; i < lenght; i++) {
			singleChar[0] = mChar[i];
			
			col = i % 7;
			row = i / 7;

			// Places the draw origin so the ink width is centred in the cell; e.g. cell width 30
			// and ink width 12 in column 2 gives x = 60 + 9 = 69.
			x = (int)(col * biggestWidth + (biggestWidth - mCharFullWidth[i])/2f);
			// The baseline is the cell's bottom minus the glyph descent; e.g. row 1, cell height
			// 30 and descent 5 give y = 30 + 30 - 5 = 55.
			y = (row * biggestHeight + biggestHeight - mCharDescent[i]);

			canvas.drawText(singleChar, 0, 1, x, y, mPaint);
			
			// The outline is drawn over the filled glyph, and only when its color differs from the
			// text color.
			if (strokeColor != textColor) {
				canvas.drawText(singleChar, 0, 1, x, y, outlinePaint);
			}
		}

		// generate a new texture containing the characters in specified font
		this.createFromBitmap(bmp, 7, rows);
	}

	/**
	 * Measures with the live paint at full size, not with the atlas cell widths.
	 */
	public float getStringWidth(String string) {
		return mPaint.measureText(string);
	}
	
}
