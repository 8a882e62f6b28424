/*
 * Draws a burst of textured particles that fly outward from a point, as a pooled entity driven by
 * the engine's update and draw calls. The constructor spreads twenty particles on a circle and
 * gives each an outward unit direction. setXY then gathers them at one point and gives them random
 * speeds, and start enables movement and runs the scale modifier. Each updateMovement call moves
 * the particles by speed times seconds and runs the modifiers. drawFrame draws every particle at
 * the effect's shared scale and colour. kill or checkIn returns the effect to its pool; revive
 * reactivates it.
 */
package com.briveren.engine.entities;

import android.util.FloatMath;

import com.briveren.engine.Engine;
import com.briveren.engine.render.Texture;
import com.briveren.engine.spritemodifiers.OnFinishedListener;
import com.briveren.engine.spritemodifiers.ScaleTo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleFx extends com.briveren.engine.entities.DynamicObject {
	/**
	 * Holds the per-particle motion state; Particle extends this private nested class, not the
	 * engine's DynamicObject that ParticleFx itself extends.
	 */
	private class DynamicObject {
		float _x, _y;
		float mSppedMod = 1f;
		float mTimeDiff;
		float mVelocityX;
		float mVelocityY;
		float mDx, mDy;

		/**
		 * Velocity is in units per second, so elapsedTimeFloat must be in seconds, e.g. 90 * 0.016
		 * moves 1.44 units.
		 */
		public void update(long elapsedTime, float elapsedTimeFloat) {
			_x += mVelocityX * elapsedTimeFloat;
			_y += mVelocityY * elapsedTimeFloat;
		}

		/**
		 * Stores the unit vector pointing from (pX, pY) toward the particle's current position, so
		 * a later setVelocity pushes it away from that point.
		 */
		public void normaliseDirVect(float pX, float pY) {
			float tempDirVectX = _x - pX;
			float tempDirVectY = _y - pY;

			float length = FloatMath
					.sqrt(tempDirVectX * tempDirVectX + tempDirVectY * tempDirVectY);

			mDx = tempDirVectX / length;
			mDy = tempDirVectY / length;
		}

		/**
		 * Each axis speed is scaled separately, so unequal pX and pY bend the direction set by
		 * normaliseDirVect.
		 */
		public void setVelocity(float pX, float pY) {
			mVelocityX = mDx * pX;
			mVelocityY = mDy * pY;
		}

		public void setXY(float x, float y) {
			_x = x;
			_y = y;
		}
	}

	private class Particle extends DynamicObject {
		public int _currentTileIndex;
		public Texture _texture;

		public float _startX;
		public float _startY;
		public float _startWidth;
		public float _startHeight;
		public float _width;
		public float _height;

		public float _scaleX = 1, _scaleY = 1;

		private int _tileX, _tileY;

		private float vOffset = 0, hOffset = 0;
		private float x1, x2, y1, y2, xs, ys;
		private float fx1, fx2, fy1, fy2;
		private ByteBuffer _vertexBufferDirect;
		protected FloatBuffer _vertexBufferFloat;
		private float[] _vertexBufferMirror;
		private FloatBuffer _texBufferFloat;
		private ByteBuffer _texBufferDirect;
		private float[] _texBufferMirror;

		public Particle(float x, float y, float width, float height,
				Texture texture) {

			// 4 vertices * 2 floats * 4 bytes = 32 bytes; native byte order is what GL expects
			// when reading direct buffers.
			_vertexBufferDirect = ByteBuffer.allocateDirect(4 * 2 * 4)
					.order(ByteOrder.nativeOrder());
			_vertexBufferFloat = _vertexBufferDirect.asFloatBuffer();
			_vertexBufferMirror = new float[8];

			_texBufferMirror = new float[8];
			_texBufferDirect = ByteBuffer.allocateDirect(4 * 2 * 4);
			_texBufferDirect.order(ByteOrder.nativeOrder());
			_texBufferFloat = _texBufferDirect.asFloatBuffer();

			if (texture != null) {
				setTexture(texture);
			}
		}

		public Particle(float x, float y, float width, float height) {

			this(x, y, width, height, null);
		}

		public Particle(float x, float y, Texture texture) {
			this(x, y, 0, 0, texture);
		}

		/**
		 * Sizes the particle to one tile of the texture, or 1x1 when there is no texture.
		 */
		public Particle(Texture texture) {
			this(0, 0, 0, 0, texture);
			if (texture != null) {
				setWidth(texture.getWidth()
						/ texture.getTileColumnCount(), true);
				setHeight(texture.getHeight()
						/ texture.getTileRowCount(), true);
			} else {
				setWidth(1f, true);
				setHeight(1f, true);
			}
		}

		public void setWidth(float width) {
			this._width = width;

		}

		public void setWidth(float width, boolean noMod) {
			this._width = width;
			this._startWidth = width;
		}

		public void setHeight(float height) {
			this._height = height;
		}

		/**
		 * Unlike the two-argument setWidth, the start height is recorded only when noMod is true.
		 */
		public void setHeight(float height, boolean noMod) {
			this._height = height;
			if (noMod)
				this._startHeight = this._height;
		}

		public void setTexture(Texture texture) {
			_texture = texture;
			_tileX = 1;
			_tileY = 1;
			_currentTileIndex = getTileIndex();
			setWidth(texture.getWidth()
					/ texture.getTileColumnCount(), true);
			setHeight(texture.getHeight()
					/ texture.getTileRowCount(), true);
			updateTextureBuffer();
		}

		public void move(float dx, float dy) {
			_x += dx;
			_y += dy;
		}

		public void setScale(float scaleX, float scaleY) {
			_scaleX = scaleX;
			_scaleY = scaleY;
		}

		/**
		 * Tiles are numbered from 1, row by row. With 4 columns, index 6 gives _tileX = (5 % 4) +
		 * 1 = 2 and _tileY = (5 - 1) / 4 + 1 = 2.
		 */
		public void setTileIndex(int index) {
			if (_texture != null && index <= _texture.getTileCount()
					&& index != _currentTileIndex) {
				_currentTileIndex = index;
				_tileX = ((index - 1) % _texture._tileCols) + 1;

				_tileY = (((index - 1) - (_tileX - 1)) / _texture._tileCols) + 1;

				updateTextureBuffer();
			}
		}

		public int getTileIndex() {

			// Inverse of setTileIndex: tile (2, 2) with 4 columns gives 2 + 1 * 4 = 6; 0 when
			// there is no texture.
			return _texture != null ? _tileX + (_tileY - 1)
					* _texture._tileCols : 0;
		}

		public void setTile(int tx, int ty) {
			if (_tileX != tx || _tileY != ty) {
				_tileX = tx;
				_tileY = ty;
				_currentTileIndex = getTileIndex();
				updateTextureBuffer();
			}
		}

		/**
		 * Converts the texture's pixel rectangle in the atlas into the UV corners of the current
		 * tile, and does nothing until the texture has an atlas.
		 */
		private void updateTextureBuffer() {
			if (_texture != null && _texture._textureAtlas != null) {
				x1 = (float) _texture._atlasX;
				y1 = (float) _texture._atlasY;

				x2 = (float) (_texture._atlasX + _texture._width);
				y2 = (float) (_texture._atlasY + _texture._height);

				// Splits the texture's rectangle into equal tile cells, so each tile spans xs by
				// ys atlas pixels.
				xs = (x2 - x1) / (float) _texture._tileCols;
				ys = (y2 - y1) / (float) _texture._tileRows;

				x1 = _texture._atlasX + (xs * (float) (_tileX - 1)) + hOffset;
				x2 = _texture._atlasX + (xs * (float) (_tileX - 1)) + xs;

				y1 = _texture._atlasY + (ys * (float) (_tileY - 1)) + vOffset;
				y2 = _texture._atlasY + (ys * (float) (_tileY - 1)) + ys;

				// Dividing by the atlas size turns pixel coordinates into the 0..1 range used by
				// glTexCoordPointer.
				fx1 = x1 / (float) _texture._textureAtlas._width;
				fx2 = x2 / (float) _texture._textureAtlas._width;

				fy1 = y1 / (float) _texture._textureAtlas._height;
				fy2 = y2 / (float) _texture._textureAtlas._height;

				// Corner order matches the triangle strip in updateVertexBuffer: top-left,
				// top-right, bottom-left, bottom-right; a flip swaps the two edges on that axis.
				_texBufferMirror[0] = _texture._flipH ? fx2 : fx1;
				_texBufferMirror[1] = _texture._flipV ? fy2 : fy1;
				_texBufferMirror[2] = _texture._flipH ? fx1 : fx2;
				_texBufferMirror[3] = _texture._flipV ? fy2 : fy1;
				_texBufferMirror[4] = _texture._flipH ? fx2 : fx1;
				_texBufferMirror[5] = _texture._flipV ? fy1 : fy2;
				_texBufferMirror[6] = _texture._flipH ? fx1 : fx2;
				_texBufferMirror[7] = _texture._flipV ? fy1 : fy2;

				_texBufferFloat.clear();
				_texBufferFloat.put(_texBufferMirror);
				// Rewinds so GL reads the buffer from the first coordinate.
				_texBufferFloat.position(0);
			}
		}

		public void updateMovement(long elapsedTime, float elapsedTimeFloat) {
			super.update(elapsedTime, elapsedTimeFloat);
		}

		public void drawFrame(GL10 gl) {
			updateVertexBuffer();

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertexBufferFloat);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texBufferFloat);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}

		public void updateVertexBuffer() {

			// Elements 0, 1, 2 and 5 fix all four corners, so the buffer is rewritten only when
			// position or scaled size changed since the last draw.
			if (_vertexBufferMirror[0] != _x
					|| _vertexBufferMirror[1] != _y
					|| _vertexBufferMirror[2] != _x + (_width * _scaleX)
					|| _vertexBufferMirror[5] != _y + (_height * _scaleY)) {
				// Writes the strip corners in the same order as the texture coordinates, with the
				// size scaled by the effect's current scale.
				_vertexBufferMirror[0] = _x;
				_vertexBufferMirror[1] = _y;
				_vertexBufferMirror[2] = _x + (_width * _scaleX);
				_vertexBufferMirror[3] = _y;
				_vertexBufferMirror[4] = _x;
				_vertexBufferMirror[5] = _y + (_height * _scaleY);
				_vertexBufferMirror[6] = _x + (_width * _scaleX);
				_vertexBufferMirror[7] = _y + (_height * _scaleY);

				_vertexBufferFloat.put(_vertexBufferMirror);
				// Rewinding after put lets GL read from the start and makes the next put overwrite
				// from index 0.
				_vertexBufferFloat.position(0);
			}

		}

	}

	public boolean mCheckedIn;
	public static final int PARTICLE_AMOUNT = 20;
	private float mElapsedTimeFloat;

	private Particle mParticle[];
	private Texture mTexture;
	/**
	 * Static, so all effects share one random generator.
	 */
	private static final Random mRand = new Random();
	private boolean mStart;
	private int mBlendSrc = -1;
	private int mBlendDst = -1;
	private boolean mRestoreBlend;
	private ObjectPool<ParticleFx> mObjectPool;
	private long _fadeStartTime;
	private int _fadeLength;
	private boolean _isFading;
	private float _fadeStartAlpha;
	private int mParticleIndex;
	private int mUnusedA, mUnusedB;
	private ScaleTo mScaleTo;
	private int mModifierIndex;

	public ParticleFx(float x, float y, Texture particleTexture) {
		super(x, y, 10f, 10f);
		mTexture = particleTexture;
		mParticle = new Particle[PARTICLE_AMOUNT];
		float centerPointX = x;
		float centerPointY = y;
		float angle;
		// Particles start 100 units from the given centre.
		float radius = 100;

		int step = 30;
		float x1, y1;
		for (int i = 0; i < PARTICLE_AMOUNT; i++) {
			// Each particle gets a random angle within its own 30-degree sector. i = 0 gives
			// -30..-1, and i = 13 gives 360..389, which the modulo turns into 0..29. The twenty
			// particles therefore wrap past the twelve sectors and overlap the first eight.
			angle = step * i - step + mRand.nextInt(step);

			angle = angle % 360;

			x1 = centerPointX + radius * FloatMath.cos((float)Math.toRadians(angle));
			y1 = centerPointY + radius * FloatMath.sin((float)Math.toRadians(angle));

			mParticle[i] = new Particle(particleTexture);
			mParticle[i].setXY(x1, y1);
			// The direction points from the centre to the particle, so later velocities move it
			// outward.
			mParticle[i].normaliseDirVect(centerPointX, centerPointY);
			mParticle[i].setVelocity(10, 10);
		}
		
		mScaleTo = new ScaleTo(800, 0f);
		mScaleTo.setOnFinishedListener(OnFinishedListener.mDefaultOnFinishListener);
		this.addModifier(mScaleTo);
	}

	public void setXY(int x, int y) {
		for (int i = 0; i < PARTICLE_AMOUNT; i++) {
			// Every particle is put at the same spot, offset by half the texture size. The outward
			// directions chosen in the constructor are kept.
			mParticle[i].setXY(x - mTexture.getWidth() / 2, y
					- mTexture.getHeight() / 2);
			// Odd particles get speeds of 80..169 on X and 80..129 on Y, and even particles 41..80
			// on both, so the burst has a fast and a slow group.
			if (i % 2 > 0) {
				mParticle[i].setVelocity(80 + mRand.nextInt(90),
						80 + mRand.nextInt(50));
			} else {
				mParticle[i].setVelocity(80 - mRand.nextInt(40),
						80 - mRand.nextInt(40));
			}
		}
	}

	public void start() {
		mStart = true;
		mScaleTo.execute();
	}
	
	/**
	 * Clears the checked-in flag so drawFrame and checkIn work again, and restarts the shared
	 * scale at 1.2.
	 */
	public void revive() {
		mCheckedIn = false;
		_scaleX = 1.2f;
		_scaleY = 1.2f;
	}

	public void setBlend(int BlendSrc, int BlendDst) {
		mBlendSrc = BlendSrc;
		mBlendDst = BlendDst;
	}

	public void fadeOut(int t) {
		this._fadeStartTime = Engine.getTime();
		this._fadeLength = t;
		this._fadeStartAlpha = mAlpha;
		this._isFading = true;
	}

	/**
	 * Draws nothing while the effect sits in the pool.
	 */
	@Override
	public void drawFrame(GL10 gl) {
		if (!mCheckedIn) {
			mTexture.select(gl);
			gl.glLoadIdentity();
			// Modifiers get their draw hook before the blend state and colour are set for the
			// particles.
			for (mParticleIndex = 0; mParticleIndex < MAX_MODIFIERS; mParticleIndex++) {
				if (mModifierArr[mParticleIndex] != null) {
					mModifierArr[mParticleIndex].onDraw(this, gl);
				}
			}

			if (mBlendSrc > -1) {
				gl.glBlendFunc(mBlendSrc, mBlendDst);
				mRestoreBlend = true;
			}

			// Any alpha other than 1 switches to standard alpha blending, replacing a custom blend
			// set just above.
			if (mAlpha != 1) {
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				mRestoreBlend = true;
			}
			Engine.setGlColor(gl, mRed, mGreen, mBlue, mAlpha);
			for (mParticleIndex = 0; mParticleIndex < PARTICLE_AMOUNT; mParticleIndex++) {
				// Every particle takes the effect's current scale, so modifiers that change
				// _scaleX and _scaleY shrink or grow the whole burst.
				mParticle[mParticleIndex].setScale(_scaleX, _scaleY);
				mParticle[mParticleIndex].drawFrame(gl);
			}

			// Puts the blend function back to premultiplied-alpha blending whenever this draw
			// changed it.
			if (mRestoreBlend) {
				gl.glBlendFunc(GL10.GL_ONE,
						GL10.GL_ONE_MINUS_SRC_ALPHA);
				mRestoreBlend = false;
			}
		}
	}

	@Override
	public void updateMovement(long elapsedTime) {
		if (mStart) {
			// Converts milliseconds to seconds, e.g. 16 ms becomes 0.016, to match the per-second
			// particle speeds.
			mElapsedTimeFloat = elapsedTime / 1000f;
			for (mParticleIndex = 0; mParticleIndex < PARTICLE_AMOUNT; mParticleIndex++) {
				mParticle[mParticleIndex].updateMovement(elapsedTime,
						mElapsedTimeFloat);
			}
			// Modifiers only advance after start, so the scale animation begins with the movement.
			for (mModifierIndex = 0; mModifierIndex < MAX_MODIFIERS; mModifierIndex++) {
				if (mModifierArr[mModifierIndex] != null) {
					mModifierArr[mModifierIndex].onUpdate(this, elapsedTime);
				}
			}
		}
	}

	@Override
	public void kill() {
		mStart = false;
		checkIn();
	}

	/**
	 * Reports zero size, whatever area the particles cover.
	 */
	@Override
	public float getWidth() {
		return 0;
	}

	@Override
	public float getHeight() {
		return 0;
	}

	public void setPool(ObjectPool<ParticleFx> particleFxPool) {
		mObjectPool = particleFxPool;
	}
	
	/**
	 * The flag stops the same effect from being returned to the pool twice; with no pool set, it
	 * only marks the effect inactive.
	 */
	public void checkIn() {
		if (!mCheckedIn) {
			mCheckedIn = true; 
			if(mObjectPool!=null) {
				mObjectPool.checkIn(this);
			}
		}
	}
}
