/*
 * Draws one texture stretched over the whole screen, tinted by a colour that starts as opaque
 * white and can be changed with setColor.
 */
package com.briveren.engine.backgrounds;

import com.briveren.engine.Engine;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureBuffer;

import javax.microedition.khronos.opengles.GL10;

public class FixedBackground extends Background {
	
	public TextureBuffer _buffer;
	
	private float _red = 1f, _green = 1f, _blue = 1f, _alpha = 1f;
	
	public void setColor(float red, float green, float blue, float alpha){
		_red = red;
		_green = green;
		_blue = blue;
		_alpha = alpha;
	}
	
	public FixedBackground(Texture texture) {
		super();
		// create texture buffer
		this._buffer = new TextureBuffer(texture);
	}
	
	@Override
	public void drawFrame(GL10 gl) {
		// select opengl texture
		this._buffer.getTexture().select(gl);
		
		Engine.setGlColor(gl, _red,_green,_blue,_alpha);
		// put vertex and texture buffers into position
		gl.glVertexPointer(2,GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this._buffer.getBuffer());
		// reset matrix
		gl.glLoadIdentity();
		// stretch across screen
		gl.glScalef(Engine.getInstance().getWidth(), Engine.getInstance().getHeight(), 0);
		// The inherited unit quad from 0 to 1, scaled by screen width and height, becomes a
		// full-screen rectangle drawn as a four-vertex triangle strip.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	
}
