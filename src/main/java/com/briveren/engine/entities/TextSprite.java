package com.briveren.engine.entities;

import com.briveren.engine.render.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Single textured quad showing one tile of a texture's tile grid. Vertex and texture data live in
 * direct buffers kept in step with float mirrors.
 */
public class TextSprite
{
    public float	_x, _y, _width, _height;
    public float	_scaleX = 1.0f, _scaleY = 1.0f;

    /**
     * Sizes recorded with start set to true, taken from the texture's tile size.
     */
    public float	_startX, _startY, _startWidth, _startHeight;
    
    public boolean	_removed;                                	// True when marked for removal.
    
    public Texture	_texture;									// This Sprites texture.    
    private int     _tileX, _tileY;                             // Tells us which column and which row this Sprite should display, counting from 1-1.
    public int      _currentTileIndex;                          // The last tile that was displayed.

    private ByteBuffer 	_vertexBufferDirect;                    // Byte buffer for vertex data positions.   
    protected FloatBuffer 	_vertexBufferFloat;
    private float[] 	_vertexBufferMirror;                    // Use the mirror buffer if you want to change buffer on refresh.
    
    public float		_offsetX, _offsetY;                     // Use node offset and position to translate sprite game coordinate to GL coordinate.
    
    public int			_textureId;
    private ByteBuffer 	_texBufferDirect;                       // Byte buffer for texture positions.
    private FloatBuffer _texBufferFloat;     
    private float[] 	_texBufferMirror;                       // Use the mirror buffer if you want to change buffer on refresh.

    private float x1, y1, x2, y2, xs, ys;                       // Temporary vars for calculating texture coordinates.
    
    private float fx1, fx2, fy1, fy2;

    private float vOffset = 0.0f, hOffset = 0.0f;
    
    
    
    // CONSTRUCTOR / INIT
    
    public TextSprite(Texture texture)
    {
    	setWidth(texture.getWidth() / texture.getTileColumnCount(), true);			// We set width and height from the texture tile size.
        setHeight(texture.getHeight() / texture.getTileRowCount(), true);
    	
        init(0, 0, 0, 0, texture);

    }

    
    private void init(float x, float y, float width, float height, Texture texture)
    {

        _removed = false;
        
        // Four 2D vertices, 4 bytes per float.
        _vertexBufferDirect = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        // 32 bytes hold four vertices of two floats each. GL reads direct buffers in native byte
        // order.
        _vertexBufferFloat = _vertexBufferDirect.asFloatBuffer();
        _vertexBufferMirror = new float[8];
        _texBufferMirror = new float[8];
        
        _texBufferDirect = ByteBuffer.allocateDirect(32);
        _texBufferDirect.order(ByteOrder.nativeOrder());
        _texBufferFloat = _texBufferDirect.asFloatBuffer();
        // The buffers must exist before this, since it writes texture coordinates. It must also
        // run before updateVertexBuffer, which uses the width and height it sets.
        setTexture(texture);                                                                                	// Set Texture, resets texture coordinates.

        updateVertexBuffer();

    }

    
    
    // MAIN Methods
    
    public void setWidth(float width)
    {
    	_width = width;
    }
    public void setWidth(float width, boolean start)
    {
    	_width = width;
    	if (start)
    		_startWidth = width;
    }
    
    public void setHeight(float height)
    {
    	_height = height;
    }
    public void setHeight(float height, boolean start)
    {
    	_height = height;
    	if (start)
    		_startHeight = _height;
    }
    
    // The sprite is only flagged for removal here.
    
    public boolean isDead()                		{return _removed;}
    public void markForRemoval()              	{_removed = true;}

    public void setTexture(Texture texture)
    {
        _texture = texture;
        _tileX = 1;
    	_tileY = 1;
        // The tile is reset to 1,1 first, so this is always 1 here, and a later setTileIndex(1)
        // changes nothing.
        _currentTileIndex = getTileIndex();
        
        setWidth(texture.getWidth() / texture.getTileColumnCount(), true);                //  We set node width and height from the texture tile size.
        setHeight(texture.getHeight() / texture.getTileRowCount(), true);

        updateTextureBuffer();

    }
    
    public void setXY(float x, float y)
    {
        this._x = x;
        this._y = y;
        updateVertexBuffer();
    }
    
    /**
     * Does not refresh the vertex buffer. The new scale shows after the next setXY or
     * updateVertexBuffer.
     */
    public void setScale(float x, float y)
    {
    	_scaleX = x;
    	_scaleY = y;
    }
    
    
    public void setTileIndex(int index)
    {
        // An unchanged index skips recomputing texture coordinates.
        if(index != _currentTileIndex)
        {
        	_currentTileIndex = index;
            
            // Derive tile column and row from the 1-based index.
            int I = (index - 1);
            // The index is 1-based and fills each row left to right. With 4 columns, index 6 gives
            // I 5, column 2, row 2, and getTileIndex maps back to 2 + 1 * 4 = 6.
            _tileX = (I % _texture._tileCols) + 1;
            _tileY = ((I - (_tileX - 1)) / _texture._tileCols) + 1;
            
            updateTextureBuffer();
        }
    }
    
    public int getTileIndex()
    {   
    	if (_texture == null)	// Cannot set as current tile index before it has been set to new texture.
    		return 0;
    	
    	return (_tileX + ((_tileY-1) * _texture._tileCols));
    }
    
    /**
     * Column and row count from 1, as in setTileIndex.
     */
    public void setTile(int tileX, int tileY)
    {
    	if ((_tileX != tileX) || (_tileY != tileY))
    	{
    		_tileX = tileX;
    		_tileY = tileY;
    		_currentTileIndex = getTileIndex();
    		
    		updateTextureBuffer();
    	}
    }
    

    // Create the texture buffer.

    private void updateTextureBuffer()
    {
    	x1 = _texture._atlasX;
        y1 = _texture._atlasY;          
        x2 = (_texture._atlasX + _texture._width);
        y2 = _texture._atlasY + _texture._height;
        // Example: a 128 wide texture with 4 columns gives xs 32, so column 2 spans 32 to 64,
        // which is 0.125 to 0.25 in a 256 wide atlas.
        xs = (x2-x1) / _texture._tileCols;                                                          	// xs & ys are the size of one tile.
        ys = (y2-y1) / _texture._tileRows;

        // The offsets move only the start edge of the tile, trimming it from the start side.
        x1 = _texture._atlasX + (_tileX-1) * xs + hOffset;
        x2 = _texture._atlasX + (_tileX-1) * xs + xs;
        
        y1 = _texture._atlasY + (_tileY-1) * ys + vOffset;
        y2 = _texture._atlasY + (_tileY-1) * ys + ys;

        // Calculate new array entries.
        fx1 = x1 / _texture._textureAtlas._width;
        fx2 = x2 / _texture._textureAtlas._width;
        fy1 = y1 / _texture._textureAtlas._height;
        fy2 = y2 / _texture._textureAtlas._height;

        // Update the buffer, swapping coordinates when the texture is flipped.
        _texBufferMirror[0] = _texture._flipH ? fx2 : fx1;
        _texBufferMirror[1] = _texture._flipV ? fy2 : fy1;

        _texBufferMirror[2] = _texture._flipH ? fx1 : fx2;
        _texBufferMirror[3] = _texture._flipV ? fy2 : fy1;

        _texBufferMirror[4] = _texture._flipH ? fx2 : fx1;
        _texBufferMirror[5] = _texture._flipV ? fy1 : fy2;

        _texBufferMirror[6] = _texture._flipH ? fx1 : fx2;
        _texBufferMirror[7] = _texture._flipV ? fy1 : fy2;

        // Writes all eight floats from position 0. Resetting the position lets GL read from the
        // start and lets the next put fit instead of overflowing.
        _texBufferFloat.put(_texBufferMirror);
        _texBufferFloat.position(0);
    }

    
    
    // DRAWING
    
    public void drawFrame(GL10 gl)
    {
        // Binds no texture and enables no client state, so the caller must have done both.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertexBufferFloat);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texBufferFloat);
        
        // Four vertices in strip order make two triangles covering the quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    
    
    public  void updateVertexBuffer()
    {	
    	// Elements 0, 1, 2 and 5 fix all eight values, so comparing them is enough. The buffer is
    	// rewritten only when position, size or scale changed.
    	if ((_vertexBufferMirror[0] != (_x + _offsetX))
			||
			(_vertexBufferMirror[1] != (_y + _offsetY))
			||
			(_vertexBufferMirror[2] != ((_x + _offsetX) + (_width * _scaleX)))
			||
			(_vertexBufferMirror[5] != ((_y + _offsetY) + (_height * _scaleY)))
			)
    	{
    		// Corner order is (x1,y1), (x2,y1), (x1,y2), (x2,y2), the same order as the texture
    		// coordinates.
    		_vertexBufferMirror[0] = (_x + _offsetX);
	        _vertexBufferMirror[1] = (_y + _offsetY);
	        
	        _vertexBufferMirror[2] = ((_x + _offsetX) + (_width * _scaleX));
	        _vertexBufferMirror[3] = (_y + _offsetY);
	        
	        _vertexBufferMirror[4] = (_x + _offsetX);
	        _vertexBufferMirror[5] = ((_y + _offsetY) + (_height * _scaleY));
	        
	        _vertexBufferMirror[6] = ((_x + _offsetX) + (_width * _scaleX));
	        _vertexBufferMirror[7] = ((_y + _offsetY) + (_height * _scaleY));
	        
	        _vertexBufferFloat.put(_vertexBufferMirror);
	        _vertexBufferFloat.position(0);
    	}
        
    }
 

}
