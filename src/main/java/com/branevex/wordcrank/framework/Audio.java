/*
 * Points the activity's hardware volume keys at the music stream and owns one SoundPool that every
 * Sound it loads shares; each music track gets its own player.
 */
package com.branevex.wordcrank.framework;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Loads music, streamed by a MediaPlayer, and short effects, held in a SoundPool.
 */
public class Audio {
	private final SoundPool soundPool;

	public Audio(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 20 effects may sound at the same time, all on the music stream.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public Music loadMusic(Context context, int rawId) {
		return new Music(context.getResources().openRawResourceFd(rawId));
	}

	public Sound loadSound(Context context, int rawId) {
		// The pool loads in the background; the Sound keeps the returned id for playing and
		// unloading.
		return new Sound(soundPool, soundPool.load(context, rawId, 1));
	}
}
