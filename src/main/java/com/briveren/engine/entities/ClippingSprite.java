package com.briveren.engine.entities;

import com.briveren.engine.Engine;
import com.briveren.engine.render.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sprite drawn through a scissor rectangle so that only the clip area of the sprite is displayed.
 * The scissor rectangle is computed from the sprite position and scaled height, with its origin
 * at the bottom left of the screen where glScissor looks.
 */
public class ClippingSprite extends Sprite
{
	public int mClipH, mClipW;
	/**
	 * Static, so every ClippingSprite shares the factors set by the most recent construction.
	 */
	private static float _scaleFactorW, _scaleFactorH;
	private int _scissorX;
	private int _scissorY;
	private int _scissorW;
	private int _scissorH;

	public ClippingSprite(Texture animDef)
	{
		super(animDef);
		// Physical to fixed ratio, e.g. 960 / 480 gives 2.
		_scaleFactorW = (float)Engine._screenWidth / (float)Engine._fixedWidth;
		_scaleFactorH = (float)Engine._screenHeight / (float)Engine._fixedHeight;
		mClipW = animDef.getWidth();
		mClipH = (int) getScaledHeight();
		// Rounding up keeps a partly covered pixel row inside the clip.
		_scissorH = (int)Math.ceil(getScaledHeight() * _scaleFactorH);
	}
	
	@Override
	public void setXY(float _x, float _y)
	{
		super.setXY(_x, _y);
		_scissorX =  (int)(this._x * _scaleFactorW); 
		// glScissor measures y from the bottom: with a 640 pixel screen, y 100, height 50 and
		// factor 2, the result is 640 - 300 = 340.
		_scissorY =  Engine._screenHeight - Math.round((getY() +getScaledHeight()) * _scaleFactorH); 
	}
	
	@Override
	public void setX(float _x)
	{
		super.setX(_x);
		_scissorX =  (int)(this._x* _scaleFactorW); 
	}
	
	@Override
	public void setY(float _y)
	{
		super.setY(_y);		
		// sets the origin coordinate at bottom left where glScissor looks (as opposed to top left).
		_scissorY = Engine._screenHeight - Math.round((getY() + getScaledHeight()) * _scaleFactorH); 
	}
	
	@Override
	public void scaleToRealAspect()
	{
		super.scaleToRealAspect();
		mClipH = (int)getScaledHeight();
		_scissorH = (int)Math.ceil(getScaledHeight() * _scaleFactorH);
	}

	@Override
	public void drawFrame(GL10 gl)
	{
		if (_visible)
		{			
			// Scissoring is on only for this sprite's draw, so other drawables are not clipped.
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(_scissorX, _scissorY, (int)(mClipW * _scaleFactorW), _scissorH);
			
			super.drawFrame(gl);
			
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
	}	
}
