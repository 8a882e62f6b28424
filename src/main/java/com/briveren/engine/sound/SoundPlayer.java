/*
 * Creates SoundFiles that share one pool, which plays up to 8 streams at once. Loading is
 * asynchronous, so a returned SoundFile may not be playable yet.
 */
package com.briveren.engine.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

/**
 * Loads sound effects from the assets into one SoundPool on the music stream.
 */
public class SoundPlayer {
	private final SoundPool mPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

	/**
	 * Starts loading an asset sound. A sound that cannot be opened stays silent.
	 */
	public SoundFile createSoundFile(Context c, String assetPath)
	{
		// The id stays 0 when the asset cannot be opened, which gives a SoundFile that plays
		// nothing.
		int id = 0;
		try (AssetFileDescriptor fd = c.getAssets().openFd(assetPath)) {
			id = mPool.load(fd, 1);
		} catch (IOException e) {
			Log.w("SoundPlayer", "Cannot load " + assetPath, e);
		}
		return new SoundFile(mPool, id);
	}
}
