/*
 * Builds and uploads a single GL texture that holds many sub-images. Either loadAtlasGenericXML
 * reads an image and its named rectangles from the assets, or insert places runtime bitmaps row by
 * row; in both cases the Textures are kept in mTextures for lookup by name. upload runs on the
 * render side: the first time, it composites the inserted bitmaps into one bitmap, and because
 * that bitmap is kept, upload can run again after release or after a context loss. TextureManager
 * reads and resets mUploaded.
 */
package com.briveren.engine.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Xml;

import com.briveren.engine.Engine;
import com.briveren.engine.values.Constants;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * One GL texture holding many Textures: either an image from the assets described by a generic XML
 * file, or runtime bitmaps (fonts) packed in rows by insert. The bitmap is kept so the atlas can
 * be uploaded again after the GL context is lost.
 */
public class TextureAtlas {
    /** Upload formats: the GL pixel type used for the texture. */
    public static final int BITMAP_CONFIG_8888 = GL10.GL_UNSIGNED_BYTE;
    public static final int BITMAP_CONFIG_4444 = GL10.GL_UNSIGNED_SHORT_4_4_4_4;

    /**
     * Row width limit used by insert; a texture wider than this still gets a row to itself.
     */
    private static final int MAX_WIDTH = 1024;

    /** Size of the atlas bitmap in pixels. */
    public int _width, _height;

    int mTextureId;
    boolean mUploaded;
    TextureOptions mOptions = new TextureOptions(GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_MODULATE);
    private int mConfig = BITMAP_CONFIG_8888;
    /**
     * Set by loadAtlasGenericXML, or composited by the first upload of an inserted atlas; it is
     * kept so later uploads can reuse it.
     */
    private Bitmap mBitmap;
    private final Texture[] mTextures = new Texture[Constants.MAX_TEXTURES_PER_ATLAS];
    /**
     * Number of used slots in mTextures; adding more than Constants.MAX_TEXTURES_PER_ATLAS
     * textures throws ArrayIndexOutOfBoundsException.
     */
    private int mCount;
    /**
     * Insert cursor: the left edge of the next texture, the top of the current row, and the height
     * of the tallest texture in that row.
     */
    private int mRowX, mRowY, mRowHeight;

    public void setOptions(TextureOptions options) {
        mOptions = options;
    }

    public void setConfig(int config) {
        mConfig = config;
    }

    /**
     * Places a texture made by createFromBitmap in this atlas. Textures fill rows up to 1024 px
     * wide; the atlas size grows to the next powers of two.
     */
    public void insert(Texture texture) {
        // Wraps to a new row below the tallest texture of the current row. For example, a 600-wide
        // texture followed by a 500-wide one gives 600 + 500 > 1024, so the second starts at x 0
        // below the first.
        if (mRowX + texture._width > MAX_WIDTH) {
            mRowX = 0;
            mRowY += mRowHeight;
            mRowHeight = 0;
        }
        texture._atlasX = mRowX;
        texture._atlasY = mRowY;
        texture._textureAtlas = this;
        mRowX += texture._width;
        mRowHeight = Math.max(mRowHeight, texture._height);
        // Width keeps the widest row seen so far; height follows the bottom of the current row,
        // which is always the lowest row.
        _width = Math.max(_width, powerOfTwo(mRowX));
        _height = powerOfTwo(mRowY + mRowHeight);
        mTextures[mCount++] = texture;
    }

    private static int powerOfTwo(int n) {
        // Returns the smallest power of two at or above n, and never less than 2: 300 gives 512,
        // 256 gives 256, and 0 or 1 give 2.
        return Integer.highestOneBit(Math.max(n - 1, 1)) << 1;
    }

    /**
     * Reads {@code <TextureAtlas imagePath="..."><sprite n=".." x=".." y=".." w=".." h=".."/>...}
     * and its image from the assets.
     */
    public void loadAtlasGenericXML(String assetPath) {
        try (InputStream in = Engine.getInstance().getActivity().getAssets().open(assetPath)) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, null);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if (p.getName().equals("TextureAtlas")) {
                    // The image path is opened from the assets like the XML itself, and the atlas
                    // size becomes the image's pixel size.
                    mBitmap = loadBitmap(p.getAttributeValue(null, "imagePath"));
                    _width = mBitmap.getWidth();
                    _height = mBitmap.getHeight();
                } else if (p.getName().equals("sprite")) {
                    Texture t = new Texture();
                    t._name = key(p.getAttributeValue(null, "n"));
                    // A missing or non-numeric attribute makes parseInt throw
                    // NumberFormatException, which is not caught here.
                    t._atlasX = Integer.parseInt(p.getAttributeValue(null, "x"));
                    t._atlasY = Integer.parseInt(p.getAttributeValue(null, "y"));
                    t._width = Integer.parseInt(p.getAttributeValue(null, "w"));
                    t._height = Integer.parseInt(p.getAttributeValue(null, "h"));
                    t._textureAtlas = this;
                    mTextures[mCount++] = t;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new RuntimeException(assetPath, e);
        }
    }

    /** Decodes an image from the assets at its own size. */
    public static Bitmap loadBitmap(String assetPath) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Setting inScaled to false keeps the image at its pixel size instead of scaling it for
        // screen density, so the XML coordinates still match.
        o.inScaled = false;
        try (InputStream in = Engine.getInstance().getActivity().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            throw new RuntimeException(assetPath, e);
        }
    }

    /** Names match with or without ".png". */
    private static String key(String name) {
        // The check is case-sensitive: "a.png" becomes "a", while "a.PNG" stays as it is.
        return name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
    }

    public Texture getTexture(String name) {
        name = key(name);
        for (int i = 0; i < mCount; i++) {
            // Linear search in the order textures were added; inserted textures have a null _name,
            // so they never match.
            if (name.equals(mTextures[i]._name)) {
                return mTextures[i];
            }
        }
        return null;
    }

    /** Uploads the atlas into the current GL context (render side only). */
    public void upload(GL10 gl) {
        // Only inserted atlases reach this point without a bitmap; each texture's bitmap is drawn
        // at its packed position onto a bitmap of the power-of-two atlas size.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            for (int i = 0; i < mCount; i++) {
                canvas.drawBitmap(mTextures[i]._bitmap, mTextures[i]._atlasX, mTextures[i]._atlasY, null);
            }
        }
        int[] id = new int[1];
        gl.glGenTextures(1, id, 0);
        mTextureId = id[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mOptions.mMinFilter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, mOptions.mMagFilter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // Premultiplied RGBA bytes, as the default blend function GL_ONE, GL_ONE_MINUS_SRC_ALPHA expects.
        ByteBuffer pixels = ByteBuffer.allocateDirect(mBitmap.getByteCount()).order(ByteOrder.nativeOrder());
        mBitmap.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end, so the buffer is rewound before it is
        // read or handed to GL.
        pixels.rewind();
        if (mConfig == BITMAP_CONFIG_4444) {
            ByteBuffer packed = ByteBuffer.allocateDirect(pixels.capacity() / 2).order(ByteOrder.nativeOrder());
            while (pixels.hasRemaining()) {
                // Keeps the top four bits of each R, G, B and A byte and packs them from R in the
                // high bits to A in the low bits; for example, bytes FF 80 10 FF become 0xF81F.
                packed.putShort((short) ((pixels.get() & 0xF0) << 8 | (pixels.get() & 0xF0) << 4
                        | pixels.get() & 0xF0 | (pixels.get() & 0xF0) >> 4));
            }
            pixels = packed;
            pixels.rewind();
        }
        // mConfig also serves as the GL pixel type, matching either the 8888 byte buffer or the
        // packed 4444 shorts.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, _width, _height, 0, GL10.GL_RGBA, mConfig, pixels);
        mUploaded = true;
    }

    /** Deletes the GL texture (render side only). */
    public void release(GL10 gl) {
        gl.glDeleteTextures(1, new int[] {mTextureId}, 0);
        mUploaded = false;
    }
}
