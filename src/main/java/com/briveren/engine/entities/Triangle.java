/*
 * Draws one triangle with per-vertex colors through the OpenGL ES 1.0 fixed-function calls, with
 * texturing switched off while it draws. The constructor stores the three corners and fills
 * native-order direct buffers for the vertices and colors. drawFrame then copies the corner fields
 * into the vertex buffer through updateVertexBuffer, draws, and turns texturing back on.
 */
package com.briveren.engine.entities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Triangle extends Drawable {
	
	public  float mX1, mY1;
	public  float mX2, mY2;
	public  float mX3 ,mY3;
	
	private ShortBuffer _indexBuffer;	// GL Index Buffer for vertex indices.
	
	public  float _width, _height;
	public  float _scaleX = 1.0f, _scaleY = 1.0f;
	private float mScalePivotOffset = 0.0f;
	
	public  float _rotation = 0.0f;
	
	protected ByteBuffer _vertexBufferDirect;
	protected FloatBuffer _vertexBufferFloat;
	private float[] _vertexBufferMirror;
	

	 /** The buffer holding the color values */
    protected FloatBuffer colorBuffer;
    
	
	public Triangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
		 mX1 = x1;
		 mY1 = y1;
	     mX2 = x2;
	     mY2 = y2;
	     mX3 = x3;
	     mY3 = y3;
	     
         _width = 50;
         _height = 50;
		 
         // 24 bytes hold three 2D vertices of two 4-byte floats each, and GL needs the native byte
         // order.
         _vertexBufferDirect = ByteBuffer.allocateDirect(24).order(ByteOrder.nativeOrder());
         _vertexBufferFloat = _vertexBufferDirect.asFloatBuffer();
         _vertexBufferMirror = new float[6];
         
         // There are three RGBA entries of four floats each, one per vertex in corner order, so
         // the buffer below takes 12 floats or 48 bytes.
         float[] colors = { // Vertex colors 
									0.29411766f, 0.0f, 0.35294118f, 1.0f, 
									0.45098039f, 0.15686275f, 0.50980392f, 1.0f,
									0.45098039f, 0.15686275f, 0.50980392f, 1.0f
							};
						
		 ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder());
		 colorBuffer = cbb.asFloatBuffer();
		 colorBuffer.put(colors);
		 colorBuffer.position(0);
    }


	/**
	 * The array should hold exactly 12 floats: more throws a BufferOverflowException, and fewer
	 * leave the tail of the previous colors in place.
	 */
	public void setVertecesColors(float[] colors) {

		colorBuffer.put(colors);
		colorBuffer.position(0);
		
	}
	
	
	 @Override
	 public void drawFrame(GL10 gl)
     {
		 // Don't use any texture mapping
         gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glDisable(GL10.GL_TEXTURE_2D);

         // Resetting the matrix stops the rotation from earlier frames from accumulating.
         gl.glLoadIdentity();
         
         // Draw the triangle with rotation
         if (_rotation != 0)
         {
        	 // GL applies these in reverse order, so the triangle turns about its first corner.
        	 // For example, with rotation 90 and corner 1 at (10,10), point (20,10) moves to
        	 // (10,0), rotates to (0,10), then lands at (10,20).
        	 gl.glTranslatef(mX1, mY1, 0);            // Translate back
             gl.glRotatef(_rotation, 0, 0, 1);           // Rotate
             gl.glTranslatef((mX1 * -1), mY1 * -1, 0);   // Translate to origin
         }
         
         
         // Draw the triangle
         updateVertexBuffer();
         gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertexBufferFloat);
         gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
         gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
         
         // A strip of three vertices gives exactly one triangle.
         gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);
         
         // Restore texturing
         gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
         // Texturing is left enabled after this call, whatever its state was before.
         gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
         gl.glEnable(GL10.GL_TEXTURE_2D);
     }
	 
	 
	 public  void updateVertexBuffer()
	 {
		 // The buffer is rewritten only when a corner has changed. A new direct buffer starts as
		 // zeros, matching the zeroed mirror.
		 if ((_vertexBufferMirror[0] != mX1)
			||
			(_vertexBufferMirror[1] != mY1)
			||
			(_vertexBufferMirror[2] != mX2)
			||
			(_vertexBufferMirror[3] != mY2)
			 ||
			 (_vertexBufferMirror[4] != mX3)
 			||
 			(_vertexBufferMirror[5] != mY3)
			)
		 {
			 _vertexBufferMirror[0] = mX1;
		     _vertexBufferMirror[1] = mY1;
		     
		     _vertexBufferMirror[2] = mX2;
		     _vertexBufferMirror[3] = mY2;
		     
		     _vertexBufferMirror[4] = mX3;
		     _vertexBufferMirror[5] = mY3;

	         _vertexBufferFloat.put(_vertexBufferMirror);
	         // The put advanced the position, so it is reset for glVertexPointer to read from the
	         // first float.
	         _vertexBufferFloat.position(0);
		 }
	     

	 }


	@Override
	public void updateMovement(long interpolation) {
		
	}


	@Override
	public void setXY(float x, float y) {
		
	}


	@Override
	public void kill() {
		
	}


	@Override
	public void setX(float x) {
		
	}


	@Override
	public void setY(float y) {
		
	}


	@Override
	public float getWidth() {
		return 0;
	}


	@Override
	public float getHeight() {
		return 0;
	}


	@Override
	public float getScaleX() {
		return 0;
	}


	@Override
	public float getScaleY() {
		return 0;
	}


	@Override
	public void setScaleX(float scale) {
		
	}


	@Override
	public void setScaleY(float scale) {
		
	}


	@Override
	public void setScale(float x, float y) {
		
	}


	@Override
	public void setVisible(boolean visible) {
		
	}


	@Override
	public boolean isVisible() {
		return false;
	}

	
	
	
	
}
