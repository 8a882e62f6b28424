/*
 * Plays its sound once, at full volume on both channels, with priority 1, normal rate and no loop.
 */
package com.briveren.engine.sound;

import android.media.SoundPool;

/**
 * One sound effect loaded into a SoundPool. Playing it before it has loaded, or after it failed to
 * load, does nothing.
 */
public class SoundFile {
	private final SoundPool mPool;
	private final int mSoundId;

	SoundFile(SoundPool pool, int soundId)
	{
		mPool = pool;
		mSoundId = soundId;
	}

	public void play()
	{
		mPool.play(mSoundId, 1f, 1f, 1, 0, 1f);
	}
}
