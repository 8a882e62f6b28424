package com.briveren.engine.backgrounds;

import com.briveren.engine.Engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds two direct buffers: a screen-sized integer quad and a unit float quad. Subclasses scale
 * the unit quad with glScalef. The Engine instance must exist before construction.
 */
public class Background {
	
	protected ByteBuffer vertexBuffer;
	
	protected ByteBuffer backgroundVertex;
	
	public Background(){
		
		// In portrait the width and height swap axes. The corners become (0,0), (H,0), (0,W),
		// (H,W), where W = getWidth() and H = getHeight().
		if(Engine.getInstance().isLandscape()){
			// put positions in the background vertex buffer
			this.backgroundVertex = ByteBuffer.allocateDirect(32); // 4 bytes per int, 8 coordinates
			this.backgroundVertex.order(ByteOrder.nativeOrder());
			// reset position
			this.backgroundVertex.position(0);
			// put cartesian coordinates
			this.backgroundVertex.putInt(0);      // top left
			this.backgroundVertex.putInt(0);
			this.backgroundVertex.putInt(Engine.getInstance().getWidth());      // top right
			this.backgroundVertex.putInt(0);
			this.backgroundVertex.putInt(0);      // bottom left
			this.backgroundVertex.putInt(Engine.getInstance().getHeight());
			this.backgroundVertex.putInt(Engine.getInstance().getWidth());     // bottom right
			this.backgroundVertex.putInt(Engine.getInstance().getHeight());
			// reset position
			this.backgroundVertex.position(0);
		}
		else{
			// put positions in the background vertex buffer
			this.backgroundVertex = ByteBuffer.allocateDirect(32); // 4 bytes per int, 8 coordinates
			this.backgroundVertex.order(ByteOrder.nativeOrder());
			// reset position
			this.backgroundVertex.position(0);
			// put cartesian coordinates
			this.backgroundVertex.putInt(0);
			this.backgroundVertex.putInt(0);
			this.backgroundVertex.putInt(Engine.getInstance().getHeight());
			this.backgroundVertex.putInt(0);
			this.backgroundVertex.putInt(0);
			this.backgroundVertex.putInt(Engine.getInstance().getWidth());
			this.backgroundVertex.putInt(Engine.getInstance().getHeight());
			this.backgroundVertex.putInt(Engine.getInstance().getWidth());
			// reset position
			this.backgroundVertex.position(0);
		}
		
		// write unit quad vertex buffer
		// allocate a direct java chunk of memory (off-heap)
		vertexBuffer = ByteBuffer.allocateDirect(32); // 4 bytes for a float, 8
														// coordinates
		// this is specific to the architecture
		vertexBuffer.order(ByteOrder.nativeOrder());

		// put cartesian coordinates
		vertexBuffer.position(0);
		// Each corner lies from 0 to 1, so glScalef(width, height) makes the quad cover the whole
		// screen.
		vertexBuffer.putFloat(0); // top left
		vertexBuffer.putFloat(0);
		vertexBuffer.putFloat(1); // top right
		vertexBuffer.putFloat(0);
		vertexBuffer.putFloat(0); // bottom left
		vertexBuffer.putFloat(1);
		vertexBuffer.putFloat(1); // bottom right
		vertexBuffer.putFloat(1);

		// reset position
		vertexBuffer.position(0);
	}

	/**
	 * The base class draws nothing; subclasses supply the drawing.
	 */
	public void drawFrame(GL10 gl) {
	}

	/**
	 * Does nothing in the base class.
	 */
	public void stop(){
		
	}
}
