package com.briveren.engine.sound;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Representa el motor de audio del juego.
 */
public class SoundManager {
	private static SoundPlayer mAudio;
	private static SoundFile[] mGameSfx;
	private static long[] mGameSfxTime;
	private static boolean mInited;
	
	// effects
	public static final int SFX_DROP1				= 4;
	public static final int SFX_POP					= 5;
	public static final int SFX_SLEIGHBELLS			= 6;
	public static final int SFX_LAF					= 7;
	public static final int SFX_MAINLOOP			= 8;
	public static final int SFX_SUCCESS				= 9;
	public static final int SFX_LEVELUP				= 10;
	
	private static volatile boolean _ignoreResume;

	/**
	 * Carga los efectos de sonido.
	 */
	public static void initSfx(Context c)
	{		
		// Repeat calls keep the sounds already loaded.
		if(mInited)
			return;
				
		mAudio = new SoundPlayer();		
		// Indexed by the SFX constants, 4 to 10 here; other slots stay empty.
		mGameSfx = new SoundFile[32];
		mGameSfxTime = new long[32];
		
		mGameSfx[SFX_DROP1] = mAudio.createSoundFile(c, "sounds/drop1.ogg");
		mGameSfx[SFX_POP] = mAudio.createSoundFile(c, "sounds/pop.ogg");
		mGameSfx[SFX_SLEIGHBELLS] = mAudio.createSoundFile(c, "sounds/sleighbells.ogg");
		mGameSfx[SFX_LAF] = mAudio.createSoundFile(c, "sounds/cackling.ogg");
		mGameSfx[SFX_MAINLOOP] = mAudio.createSoundFile(c, "sounds/mainloop.ogg");
		mGameSfx[SFX_SUCCESS] = mAudio.createSoundFile(c, "sounds/success.ogg");
		mGameSfx[SFX_LEVELUP] = mAudio.createSoundFile(c, "sounds/levelup.ogg");
		
		mInited = true;
	}

	/**
	 * Para la músca de fondo.
	 */
	public static void stopMusic()
	{
		MusicPlayer.stop();
	}

	/**
	 * Reproduce un efecto de sonido.
	 * @param id del efecto de sonido
	 */
	public static void playSound(int id)
	{
		// Needs initSfx first and an id from the SFX constants, since other slots are null.
		// Repeats of one id within 20 ms are dropped.
		if(System.currentTimeMillis() - mGameSfxTime[id] >= 20 && mSoundOn)
		{
			mGameSfx[id].play();
			mGameSfxTime[id] = System.currentTimeMillis();
		}
	}

	private static boolean mSoundOn = true;
	/**
	 * Inicia la música de fondo.
	 * @param c Contexto
	 * @param filename nombre del archivo de la músca
	 * @param repeatForever true si la canción no termina, false en otro caso
	 */
	public static void playMusic(Context c, String filename, boolean repeatForever)
	{
		MusicPlayer.stop();
		MusicPlayer.play(c, filename, repeatForever);
	}

	/**
	 * Pone en pausa la música de fondo.
	 */
	public static void pauseMusic()
	{
		MusicPlayer.pause();
	}

	/**
	 * Reanuda la música de fondo.
	 */
	public static void resumeMusic()
	{
		if(_ignoreResume)
			_ignoreResume = false;
		else
			MusicPlayer.resume();
	}

	/**
	 * Pone en pausa la música de fondo tras un retardo en milisegundos;
	 * una llamada a resumeMusic antes de ese tiempo cancela la pausa.
	 */
	public static void pauseMusic(int delay)
	{
		// The flag marks a pending pause. A resumeMusic call within the delay clears it instead of
		// resuming, so the music keeps playing and the timer skips the pause.
		_ignoreResume = true;

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				// Pause only if no resume came meanwhile; clearing the flag either way lets a
				// later resume reach MusicPlayer.
				if(_ignoreResume)
					MusicPlayer.pause();

				_ignoreResume = false;
				timer.cancel();
			}
		}, delay);
	}

	/**
	 * Indica si la música está sonando.
	 * @return true si la música está sonando, false en otro caso
	 */
	public static boolean isMusicPlaying()
	{
		return MusicPlayer.isPlaying();
	}
}
