package com.briveren.engine.backgrounds;

import com.briveren.engine.Engine;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CentredBackground extends Background {
	
	public TextureBuffer _buffer;
	
	/**
	 * Draws the base unit quad stretched to the screen, using the clipped texture coordinates.
	 */
	public CentredBackground(Texture texture) {
		// create buffer parameters to suit texture
		super();
		// create texture buffer
		this._buffer = new TextureBuffer(texture);
		// clip texture edges
		this._buffer.clip(64, 0, 64, 0);
	}
	
	@Override
	public void drawFrame(GL10 gl) {
		// select opengl texture
		this._buffer.getTexture().select(gl);
		// put vertex and texture buffers into position
		gl.glVertexPointer(2,GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this._buffer.getBuffer());
		// reset matrix
		gl.glLoadIdentity();
		// stretch across screen
		gl.glScalef(Engine.getInstance().getWidth(), Engine.getInstance().getHeight(), 0);
		// Forces opaque white, so the texture is drawn unmodulated whatever colour was set before.
		gl.glColor4f(1f,1f,1f,1f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	
}
