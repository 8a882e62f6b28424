package com.briveren.engine.backgrounds;

import com.briveren.engine.entities.AbstractActor;
import com.briveren.engine.render.Texture;
import com.briveren.engine.render.TextureBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A background that renders a tile map from a tilesheet texture and a byte map of tile types.
 */
public class TiledBackground extends Background
{
	/**
	 * TILE_SIZE is the pixel size used by the static tile/pixel conversions and the scroll
	 * clamping in drawFrame; tileW and tileH only scale the drawn quad and back
	 * pixelsToCols/pixelsToRows.
	 */
	public final static int TILE_SIZE = 32;
	private float _startX = 0;
	private float _startY = 0;
	private int tileW, tileH;
	private int mapW, mapH;
	private byte[][] map;
	
	private TextureBuffer _buffer;
	

	/**
	 * Creates a new tiled background from the provided tilesheet texture and map data.
	 * @param texture
	 * @param map
	 * @param tileW
	 * @param tileH
	 * @param startX
	 * @param startY
	 */
	public TiledBackground(Texture texture, byte[][] map, int tileW, int tileH, int startX, int startY) 
	{
		_buffer = new TextureBuffer(texture);
		this.map = map;
		mapW = map.length;
		// The map is indexed [column][row], so it must have at least one column, and every column
		// is taken to be as long as the first.
		mapH = map[0].length;
		this.tileW = tileW;
		this.tileH = tileH;
		_startX = startX;
		_startY = startY;
		// Map pixel size uses TILE_SIZE, e.g. 40 columns give 1280 pixels.
		mapWidth = tilesToPixels(mapW);
		mapHeight = tilesToPixels(mapH);
	}
	
	
	// test players coordinate on the map
	int playerX = 100;
	int playerY = 100;
	
	// background 1 tile is 32px 
	int mapHeight;
	int mapWidth;

	int lastPosX;

	
	/**
	 * Set fixed display dimensions.
	 */
	int screenWidth = 480;
	int screenHeight = 320;
	
	/**
	 * Stores the point drawFrame keeps centred; it is not a pixel offset.
	 */
	public void setViewPort(int px, int py)
	{
		playerX=px;
		playerY=py;
	}
	/**
	 * Collision test against the background. The tile map never collides.
	 * @param a The actor to test.
	 * @return Always returns false.
	 */
	public boolean collideWith(AbstractActor a) { return false; }
	
	
	public int pixelsToCols(int x)
	{
		// Integer division truncates toward zero, so x from -(tileW-1) to tileW-1 all give column
		// 0.
		return x / tileW;
	}
	public int pixelsToRows(int y)
	{
		return y / tileH;
	}
	
	/**
	 * Returns the width of the entire map in tiles.
	 */
	public int getWidth() { return mapW; }
	
	/**
	 * Returns the height of the entire map in tiles.
	 */
	public int getHeight() { return mapH; }
	
	/**
	 * Converts the given display pixel position to a world-based pixel position.
	 * @param displayX
	 * @return
	 */
	public final float toWorldCoordinateX(int displayX)
	{
		return _startX + displayX;
	}
	
	/**
	 * Converts the given display pixel position to a world-based pixel position.
	 * @param displayY
	 * @return
	 */
	public final float toWorldCoordinateY(int displayY)
	{
		return _startY + displayY;	
	}
	
	/**
	 * Returns the map data, for use in pathfinding or other.
	 * @return
	 */
	public byte[][] getLayerMap()
	{
		return map;
	}
	
	/**
	 * Returns the type of the tile at a given location.
	 * @param column
	 * @param row
	 * @return Returns the ID of the tile, or 0 if the location is outside the map.
	 */
	public byte getTileType(int column, int row)
	{
		// Off-map lookups return 0, so a caller cannot tell an outside location from a tile stored
		// as 0.
		if (column >= 0 && column < map.length && row >= 0 && row < map[0].length)
		{
			return map[column][row];
		}
		return 0;
	}
	
	/**
	 * Converts pixels to tiles to align with the map
	 * @param pixels
	 * @return
	 */
	public static int pixelsToTiles(float pixels) {
		// The cast truncates toward zero, e.g. 95.5 pixels give tile 2.
		return (int)(pixels / TILE_SIZE);
	}
	
	/**
	 * Converts tiles to pixels to align with the map 
	 * @param tiles
	 * @return
	 */
	public static int tilesToPixels(int tiles) {
		return  tiles * TILE_SIZE;
	}

	
	/**
	 * Draws the array of tiles onto the screen according to the current camera location. 
	 * @param gl
	 */
	@Override
	public void drawFrame(GL10 gl)
	{
		// clip on left and right boundaries
		 int xStart = Math.min(screenWidth / 2 - playerX - TILE_SIZE, 0);
		 // The right-edge clamp runs after the left one, so it wins on a map narrower than the
		 // screen. With a 1280 pixel map and playerX 1100, 240-1100-32 = -892 is clamped to
		 // 480-1280 = -800.
		 xStart =  Math.max(xStart, screenWidth - mapWidth);
		 
		 // clip on top and bottom boundaries
		 int yStart = Math.min(screenHeight / 2 - playerY - TILE_SIZE, 0);
		 yStart = Math.max(yStart, screenHeight - mapHeight);
		 
		 // get tile index for x and y to display on screen
		 int minTileX = pixelsToTiles(-xStart);

		 // extra one tile to draw to avoid any gaps
		 int maxTileX = minTileX + pixelsToTiles(screenWidth) +1;
		 
		 // yStart is normally not positive, so -yStart is how far the map is scrolled up, e.g.
		 // -100 gives first row 3.
		 int minTileY = pixelsToTiles(-yStart);
		 // extra one tile to draw to avoid any gaps
		 int maxTileY = minTileY + pixelsToTiles(screenHeight) +1;
		 
		 // Texture and both arrays are bound once, and every tile in the loop reuses them; only the
		 // coordinates in the buffer change, to the tilesheet cell of each tile's type.
		 Texture sheet = _buffer.getTexture();
		 int sheetCols = sheet.getTileColumnCount();
		 int cellW = sheet.getWidth() / sheetCols;
		 int cellH = sheet.getHeight() / sheet.getTileRowCount();
		 sheet.select(gl);
		 // Opaque white, so a colour left set by an earlier draw does not tint the tiles.
		 gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		 gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		 gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _buffer.getBuffer());
		 
		 // Both bounds are inclusive, so a 480 pixel width draws 15+2 = 17 columns.
		 for (int y = minTileY; y <= maxTileY; y++) 
		 {
			for (int x = minTileX; x <= maxTileX; x++)
			{
				// The matrix is reset for each tile so translations do not add up across tiles.
				gl.glLoadIdentity();
				gl.glTranslatef(xStart + tilesToPixels(x), yStart + tilesToPixels(y), 0);
				// Scales the unit quad to one tile; a z scale of 0 flattens it.
				gl.glScalef(tileW, tileH, 0);
				// Types count from 0 along the rows of the texture's tile grid.
				int type = getTileType(x, y);
				int left = (type % sheetCols) * cellW;
				int top = (type / sheetCols) * cellH;
				_buffer.clip(left, top, sheet.getWidth() - left - cellW, sheet.getHeight() - top - cellH);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			}
		}
	 }
}
