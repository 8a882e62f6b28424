package com.briveren.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Holds the four quad corners as ints. _bufferMirror is a heap copy, and _bufferInt is the view
 * passed to GL.
 */
public class VertexBuffer {
	
	// values of vertices
	public int[] _bufferMirror;
	
	// byte buffer values
	public ByteBuffer _bufferDirect;
	// buffer values
	public IntBuffer _bufferInt;
	
	public VertexBuffer(int left, int top, int right, int bottom) {
		// allocate a direct java chunk of memory (off-heap)
		_bufferDirect = ByteBuffer.allocateDirect(32); // 4 bytes per int, 8
														// coordinates
		// this is specific to the architecture
		_bufferDirect.order(ByteOrder.nativeOrder());
		// integer view for fixed point coordinates
		_bufferInt = _bufferDirect.asIntBuffer();
		_bufferMirror = new int[8];
		// set dimensions
		update(left, top, right, bottom);
	}
	
	/**
	 * Corners are written in top-left, top-right, bottom-left, bottom-right order for a triangle
	 * strip. The position is reset so GL reads from index 0.
	 */
	public void update(int left, int top, int right, int bottom) {
		// set cartesian dimensions
		_bufferMirror[0] = left; // top left
		_bufferMirror[1] = top;
		_bufferMirror[2] = right; // top right
		_bufferMirror[3] = top;
		_bufferMirror[4] = left; // bottom left
		_bufferMirror[5] = bottom;
		_bufferMirror[6] = right; // bottom right
		_bufferMirror[7] = bottom;
		_bufferInt.clear();
		_bufferInt.put(_bufferMirror);
		_bufferInt.position(0);
	}
	
	/**
	 * After this, update would throw NullPointerException.
	 */
	public void destroy() {
		_bufferDirect = null;
		_bufferInt = null;
	}
}
