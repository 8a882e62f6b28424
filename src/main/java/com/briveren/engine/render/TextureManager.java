/*
 * Registry of loaded atlases, shared by the game thread, which loads atlases and looks up
 * textures, and the render thread, which uploads them. Every method locks the class so the two
 * threads do not interfere.
 */
package com.briveren.engine.render;

import com.briveren.engine.values.Constants;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * The loaded atlases. Textures are looked up across all of them; the GL upload is left to the
 * engine's render side, which may not have a GL context yet when an atlas is loaded.
 */
public class TextureManager {
    private static final TextureAtlas[] sAtlases = new TextureAtlas[Constants.MAX_TEXTURE_ATLAS_COUNT];
    private static int sCount;

    /** Registers the atlas; the engine uploads it before it next draws. */
    public static synchronized void load(TextureAtlas atlas) {
        // Fixed capacity: loading more than Constants.MAX_TEXTURE_ATLAS_COUNT atlases throws
        // ArrayIndexOutOfBoundsException.
        sAtlases[sCount++] = atlas;
    }

    /** The first texture of that name in the loaded atlases, with or without ".png", or null. */
    public static synchronized Texture getTexture(String name) {
        // Atlases are searched in load order, so when two atlases hold the same name, the one
        // loaded first wins.
        for (int i = 0; i < sCount; i++) {
            Texture t = sAtlases[i].getTexture(name);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Uploads the atlases not yet in the current GL context (render side). */
    public static synchronized void uploadPending(GL10 gl) {
        for (int i = 0; i < sCount; i++) {
            if (!sAtlases[i].mUploaded) {
                sAtlases[i].upload(gl);
            }
        }
    }

    /** A new GL context was made: every atlas must be uploaded again. */
    public static synchronized void invalidate() {
        for (int i = 0; i < sCount; i++) {
            // The old texture ids are not deleted here; they belonged to the lost context, and
            // uploadPending creates new ones.
            sAtlases[i].mUploaded = false;
        }
    }

    public static synchronized void clear() {
        Arrays.fill(sAtlases, null);
        sCount = 0;
    }
}
