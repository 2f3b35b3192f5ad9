/*
 * Plays a loaded effect at one volume on both channels, at priority 0, with no loop and at normal
 * rate; dispose unloads it from the shared pool.
 */
package com.branevex.wordcrank.framework;

import android.media.SoundPool;

/**
 * A short effect loaded into a SoundPool.
 */
public class Sound {
	private final SoundPool soundPool;
	private final int soundId;

	public Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}

	public void dispose() {
		soundPool.unload(soundId);
	}
}
