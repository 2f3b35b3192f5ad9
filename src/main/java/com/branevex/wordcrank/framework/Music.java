/*
 * Wraps a MediaPlayer that the constructor prepares from a raw resource, and tracks in isPrepared
 * whether prepare must run again. Stop leaves the player unprepared, so the next play prepares it
 * before starting, while pause keeps it prepared.
 */
package com.branevex.wordcrank.framework;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A track on its own MediaPlayer. A stopped track is prepared again when it is next played.
 */
public class Music {
	private final MediaPlayer mediaPlayer;
	private boolean isPrepared = false;

	public Music(AssetFileDescriptor assetDescriptor) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(),
					assetDescriptor.getStartOffset(), assetDescriptor.getLength());
			mediaPlayer.prepare();
			isPrepared = true;
			// The player keeps its own copy of the descriptor.
			assetDescriptor.close();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load music", e);
		}
	}

	public void play() {
		if (mediaPlayer.isPlaying()) {
			return;
		}
		try {
			// The lock keeps stop from clearing isPrepared between this check and the start.
			synchronized (this) {
				if (!isPrepared) {
					mediaPlayer.prepare();
				}
				mediaPlayer.start();
				isPrepared = true;
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't play music", e);
		}
	}

	public void stop() {
		synchronized (this) {
			if (isPrepared) {
				// A stopped MediaPlayer must be prepared before it can start again, so the flag is
				// cleared here.
				mediaPlayer.stop();
				isPrepared = false;
			}
		}
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			// A paused player stays prepared, so play resumes it without preparing.
			mediaPlayer.pause();
		}
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	public boolean isLooping() {
		return mediaPlayer.isLooping();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void dispose() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// After release the player cannot be used again, so neither can this Music.
		mediaPlayer.release();
	}
}
