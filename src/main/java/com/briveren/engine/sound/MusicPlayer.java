/*
 * Keeps at most one MediaPlayer in static state, guarded by the class lock: play replaces it,
 * pause and resume toggle it, and stop releases it.
 */
package com.briveren.engine.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music: one MediaPlayer over an asset file. Calls may come from any thread.
 */
public class MusicPlayer {
	private static MediaPlayer mPlayer;
	private static boolean mPaused;

	/**
	 * Replaces any music with the asset. Music that cannot be opened or played is skipped.
	 */
	public static synchronized void play(Context c, String assetPath, boolean repeatForever)
	{
		// Releasing the current player first means two tracks never overlap and the old player's
		// resources are freed.
		stop();
		mPlayer = new MediaPlayer();
		try (AssetFileDescriptor fd = c.getAssets().openFd(assetPath)) {
			mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			mPlayer.setLooping(repeatForever);
			// prepare blocks until the asset is ready, so play returns only after playback has
			// started or failed.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.w("MusicPlayer", "Cannot play " + assetPath, e);
			stop();
		}
	}

	public static synchronized void stop()
	{
		if(mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Clearing the flag makes a resume after stop do nothing, instead of calling start on a
		// null player.
		mPaused = false;
	}

	public static synchronized void pause()
	{
		if(isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public static synchronized void resume()
	{
		if(mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public static synchronized boolean isPlaying()
	{
		return mPlayer != null && mPlayer.isPlaying();
	}
}
