/*
 * Holds every sound, music track, texture and sprite region of the game in static fields, shared
 * across the program and filled by load from a GLGame's audio and graphics. load builds each
 * texture from a bitmap first and only then cuts the regions, fonts, Blocks and animations out of
 * it, because those take the texture as their source. Until load has run, every field is null.
 * reload re-fills the same texture objects in place and recreates the audio, while dispose frees
 * the textures. playSound and both playMusic methods first check the game's effects or music
 * setting; the pause and stop helpers skip tracks that are still null.
 */
package com.branevex.wordcrank.model;

import android.graphics.Bitmap;

import com.branevex.wordcrank.R;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.framework.Audio;
import com.branevex.wordcrank.framework.GLGame;
import com.branevex.wordcrank.framework.Music;
import com.branevex.wordcrank.framework.Sound;
import com.branevex.wordcrank.framework.gl.Animation;
import com.branevex.wordcrank.framework.gl.Blocks;
import com.branevex.wordcrank.framework.gl.Font;
import com.branevex.wordcrank.framework.gl.Texture;
import com.branevex.wordcrank.framework.gl.TextureRegion;

public class Assets {
	//music
	public static Music levelOneMusic;
	public static Music levelTwoMusic;
	public static Music levelThreeMusic;
	
	
	//fx
	public static Sound click, clang, whoosh;

	//images
	public static Texture background1, background2, background3, background4, items, plainBricks, blockAnimations, graffitiStrings;
	/**
	 * Both sets are cut from the brick sheet, at x 0 and at x 216, with the size of one Block
	 * (WIDTH 50 by HEIGHT 52 cast to int). Changing Block's size therefore also changes which
	 * pixels are read here.
	 */
	public static Blocks regularBricks, regularBricksPressed;

	
	//animation
	public static Animation numberAnim, brickFade, specialBricksGlow, grungeBlockRocket, specialBrickExplode, 
							hotAnim, niceAnim, awesomeAnim, goodAnim;

	//regions
	public static TextureRegion 	background1Region, background2Region, background3Region, background4Region, grungeBlock, graffitiGameOver, graffitiYouMoveOn, 
									graffitiPaused, graffiti3LtrsSmall, graffiti4LtrsSmall, graffiti5LtrsSmall, 
									freeForAllSmall, graffitiLevel1, graffitiLevel2, graffitiLevel3, pauseButton, playButton, progressBar, 
									levelComplete, graffitiHot, graffitiNice, graffitiAwesomeSmall, graffitiGood;
	
	//fonts
	public static Font numbers, numbersForScore;

	
	/**
	 * Must run once before any other member of this class is used, with a game whose audio and
	 * graphics are ready. Each texture is created before anything is cut from it; reordering a
	 * region above its texture would pass a null source.
	 */
	public static void load(GLGame game) {
		Audio audio = game.getAudio();
		// music
		levelOneMusic = audio.loadMusic(game, R.raw.decent);
		levelTwoMusic = audio.loadMusic(game, R.raw.loafin);
		levelThreeMusic = audio.loadMusic(game, R.raw.heat);
		
		// sound fx
		click = audio.loadSound(game, R.raw.click);
		clang = audio.loadSound(game, R.raw.clang);
		whoosh = audio.loadSound(game, R.raw.wind);

		
		// graffiti
		Bitmap graffiti_strings = game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_strings_new);
		// The graffiti sheet is the source for the text banners, level labels, praise words, the
		// level-complete panel and both digit fonts, so reload must refill it from the same
		// drawable.
		graffitiStrings = new Texture(game, graffiti_strings);
		graffiti3LtrsSmall = new TextureRegion(graffitiStrings, 0, 148, 180, 32);
		graffiti4LtrsSmall = new TextureRegion(graffitiStrings, 0, 182, 180, 32);
		graffiti5LtrsSmall = new TextureRegion(graffitiStrings, 0, 220, 180, 32);
		freeForAllSmall = new TextureRegion(graffitiStrings, 188, 148, 180, 32);
		
		graffitiGameOver = new TextureRegion(graffitiStrings, 0, 360, 222, 50);
		graffitiYouMoveOn = new TextureRegion(graffitiStrings, 0, 412, 222, 50);
		graffitiPaused = new TextureRegion(graffitiStrings, 0, 458, 222, 50);

		graffitiLevel1 = new TextureRegion(graffitiStrings, 0, 252, 100, 36);
		graffitiLevel2 = new TextureRegion(graffitiStrings, 0, 288, 100, 36);
		graffitiLevel3 = new TextureRegion(graffitiStrings, 0, 324, 100, 36);
		
		graffitiHot = new TextureRegion(graffitiStrings, 286, 0, 110, 36);
		graffitiNice = new TextureRegion(graffitiStrings, 286, 36, 110, 36);
		graffitiAwesomeSmall = new TextureRegion(graffitiStrings, 286, 72, 110, 36);
		graffitiGood = new TextureRegion(graffitiStrings, 286, 108, 110, 36);
		
		levelComplete = new TextureRegion(graffitiStrings, 245, 380, 212, 100);
		
		
		
		// font numbers
		numbers = new Font(graffitiStrings, 130, 288, 36, 36, 0);
		numbersForScore = new Font(graffitiStrings, 140, 255, 22, 26, 14);
		
		
		// This uses eight copies of one region at 0.17 each, so the word holds a single image for
		// 8 × 0.17 = 1.36 of animation time. Here the Animation sets only how long the word stays
		// up.
		hotAnim = new Animation(0.17f, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot);
		niceAnim = new Animation(0.17f, graffitiNice, graffitiNice, graffitiNice, graffitiNice, graffitiNice, graffitiNice, graffitiNice, graffitiNice);
		awesomeAnim = new Animation(0.17f, graffitiAwesomeSmall, graffitiAwesomeSmall, graffitiAwesomeSmall, graffitiAwesomeSmall, graffitiAwesomeSmall, graffitiAwesomeSmall, graffitiAwesomeSmall, graffitiAwesomeSmall);
		goodAnim = new Animation(0.17f, graffitiGood, graffitiGood, graffitiGood, graffitiGood, graffitiGood, graffitiGood, graffitiGood, graffitiGood);
		// Ten frames at 0.14 each make 1.4 in all. 0.14 is the same value as Score.ANIM_SPEED,
		// which Score uses to turn passedTime into a frame index.
		numberAnim = new Animation(0.14f, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot, graffitiHot);
		
		
		// background
		Bitmap background_1 = game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress);
		// Each of the four backgrounds is its own texture with a single region of 320 by 480 from
		// its origin. reload refills these same objects rather than creating new ones.
		background1 = new Texture(game, background_1);
		background1Region = new TextureRegion(background1, 0, 0, 320, 480);

		// background
		Bitmap background_2 = game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress2);
		background2 = new Texture(game, background_2);
		background2Region = new TextureRegion(background2, 0, 0, 320, 480);

		// background
		Bitmap background_3 = game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress3);
		background3 = new Texture(game, background_3);
		background3Region = new TextureRegion(background3, 0, 0, 320, 480);

		// background
		Bitmap background_4 = game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress4);
		background4 = new Texture(game, background_4);
		background4Region = new TextureRegion(background4, 0, 0, 320, 480);

		
		// items
		Bitmap itemImages = game.getGLGraphics().loadBitmap(game, R.drawable.items_new);
		items = new Texture(game, itemImages);
		// The items sheet holds the progress bar, the pause and play buttons and the 50-pixel
		// grunge block.
		progressBar = new TextureRegion(items, 64, 32, 312, 16);
		pauseButton = new TextureRegion(items, 96, 0, 30, 30);
		playButton = new TextureRegion(items, 64, 0, 30, 30);
		grungeBlock = new TextureRegion(items, 0, 0, 50, 50);

		// bricks
		Bitmap plainBrickImages = game.getGLGraphics().loadBitmap(game, R.drawable.blocks_1);
		plainBricks = new Texture(game, plainBrickImages);
		regularBricks = new Blocks(plainBricks, 0, 0, (int)Block.WIDTH, (int)Block.HEIGHT);
		regularBricksPressed = new Blocks(plainBricks, 216, 0, (int)Block.WIDTH, (int)Block.HEIGHT);
		// Nine 70-pixel frames at 0.22 each make 9 × 0.22 = 1.98 per pass. The first seven run
		// down one column at x 430 with uneven steps in y, and the last two are taken from
		// elsewhere on the sheet.
		specialBricksGlow 	= new Animation
				(/*frame length*/0.22f,
				/* 0  */new TextureRegion(plainBricks, 430, 0, 70, 70),
				/* 1  */new TextureRegion(plainBricks, 430, 70, 70, 70),
				/* 2  */new TextureRegion(plainBricks, 430, 142, 70, 70),
				/* 3  */new TextureRegion(plainBricks, 430, 216, 70, 70),
				/* 4  */new TextureRegion(plainBricks, 430, 292, 70, 70),
				/* 5 */new TextureRegion(plainBricks, 430, 368, 70, 70),
				/* 6  */new TextureRegion(plainBricks, 430, 440, 70, 70), 
				/* 7  */new TextureRegion(plainBricks, 350, 435, 70, 70),
				/* 8  */new TextureRegion(plainBricks, 130, 430, 70, 70));
		

		// One texture serves all three block animations below, so these regions all depend on this
		// single bitmap.
		Bitmap blockAnims = game.getGLGraphics().loadBitmap(game, R.drawable.block_animations_large);
		blockAnimations = new Texture(game, blockAnims);
		// Ten frames at 0.15 make 1.5 per pass. The frame sizes vary from 30 to 38 wide and 36 to
		// 50 high, so each drawn frame can differ in size from the one before it.
		brickFade = new Animation
				(/*frame length*/0.15f,
				/*0. */new TextureRegion(blockAnimations, 640, 44, 36, 36),
				/*1. */new TextureRegion(blockAnimations, 704, 44, 36, 38),
				/*2. */new TextureRegion(blockAnimations, 768, 44, 32, 46),
				/*3. */new TextureRegion(blockAnimations, 832, 44, 38, 50),
				/*4. */new TextureRegion(blockAnimations, 640, 108, 36, 50),
				/*5. */new TextureRegion(blockAnimations, 704, 108, 34, 50), 
				/*6. */new TextureRegion(blockAnimations, 768, 108, 32, 50),
				/*7. */new TextureRegion(blockAnimations, 832, 108, 32, 50),
				/*8. */new TextureRegion(blockAnimations, 640, 172, 30, 50),
				/*9. */new TextureRegion(blockAnimations, 704, 172, 30, 50));

		// Seventeen frames at 0.1 make 1.7 per pass, laid out on the sheet in rows of four from y
		// 868 upward to y 524.
		grungeBlockRocket = new Animation
				(0.1f,
				/*0.  */new TextureRegion(blockAnimations, 754, 868, 50, 60),
				/*1.   */new TextureRegion(blockAnimations, 818, 868, 50, 64),
				/*2.   */new TextureRegion(blockAnimations, 882, 868, 50, 68),
				/*3.   */new TextureRegion(blockAnimations, 940, 872, 50, 70),
				
				/*4.   */new TextureRegion(blockAnimations, 752, 772, 52, 70),
				/*5.   */new TextureRegion(blockAnimations, 814, 762, 52, 70),
				/*6.   */new TextureRegion(blockAnimations, 940, 762, 56, 70),
				/*7.   */new TextureRegion(blockAnimations, 942, 776, 52, 70),
				
				/*8.   */new TextureRegion(blockAnimations, 834, 672, 56, 70),
				/*9.   */new TextureRegion(blockAnimations, 934, 674, 56, 64),
				/*10. */new TextureRegion(blockAnimations, 702, 582, 56, 64),
				/*11. */new TextureRegion(blockAnimations, 772, 582, 48, 48),
				
				/*12. */new TextureRegion(blockAnimations, 836, 582, 50, 54),
				/*13. */new TextureRegion(blockAnimations, 892, 582, 48, 44),
				/*14. */new TextureRegion(blockAnimations, 946, 582, 50, 34),
				/*15. */new TextureRegion(blockAnimations, 836, 524, 48, 30),
				
				/*16. */new TextureRegion(blockAnimations, 904, 524, 44, 34));


		// Seven frames at 0.14 make 0.98 in all. The frame sizes grow from 50 by 50 to 215 by 224
		// and then shrink again, so the drawn size changes over the course of the explosion.
		specialBrickExplode = new Animation
				(0.14f,
				/*0.  */new TextureRegion(blockAnimations, 0, 0, 50, 50),
				/*1.   */new TextureRegion(blockAnimations, 64, 0, 196, 172),
				/*2.   */new TextureRegion(blockAnimations, 256, 0, 204, 200),
				/*3.   */new TextureRegion(blockAnimations, 0, 192, 215, 224),
				/*4.   */new TextureRegion(blockAnimations, 224, 192, 80, 136),
				/*5.   */new TextureRegion(blockAnimations, 319, 519, 212, 224),
				/*6.   */new TextureRegion(blockAnimations, 1, 711, 192, 170));

	}

	


	/**
	 * Requires an earlier load. Textures are refilled in place, so every region, Blocks, Font and
	 * Animation built in load stays valid. Music and sounds are disposed and loaded again as new
	 * objects, so no reference to the old ones may be held elsewhere.
	 */
	public static void reload(GLGame game) {
		Audio audio = game.getAudio();
		// The old tracks and sounds are disposed before the fields are pointed at newly loaded
		// ones, so the old objects are released rather than left behind.
		levelOneMusic.dispose();
		levelTwoMusic.dispose();
		levelThreeMusic.dispose();
		click.dispose();
		clang.dispose();
		whoosh.dispose();
		// music
		levelOneMusic = audio.loadMusic(game, R.raw.decent);
		levelTwoMusic = audio.loadMusic(game, R.raw.loafin);
		levelThreeMusic = audio.loadMusic(game, R.raw.heat);

		// sound fx
		click = audio.loadSound(game, R.raw.click);
		clang = audio.loadSound(game, R.raw.clang);
		whoosh = audio.loadSound(game, R.raw.wind);
		
		// background images
		background1.reload(game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress));
		background2.reload(game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress2));
		background3.reload(game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress3));
		background4.reload(game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_bg_progress4));
		
		// items
		items.reload(game.getGLGraphics().loadBitmap(game, R.drawable.items_new));
		
		// bricks
		plainBricks.reload(game.getGLGraphics().loadBitmap(game, R.drawable.blocks_1));
		
		// block animations
		blockAnimations.reload(game.getGLGraphics().loadBitmap(game, R.drawable.block_animations_large));
		
		// graffiti strings
		graffitiStrings.reload(game.getGLGraphics().loadBitmap(game, R.drawable.graffiti_strings_new));

	}
	
	
	/**
	 * Frees the eight textures only; the music and sounds stay loaded.
	 */
	public static void dispose() {
		background1.dispose();
		background2.dispose();
		background3.dispose();
		background4.dispose();
		items.dispose();
		plainBricks.dispose();
		blockAnimations.dispose();
		graffitiStrings.dispose();
	}
	
	/**
	 * Plays the sound with argument 1 when effects are enabled. The sound is not null-checked, so
	 * it must be loaded by then.
	 */
	public static void playSound(Sound sound) {
		if (WordCrank.isEffectsEnabled()) {
			sound.play(1);
		}
	}
	
	/**
	 * A null track or one already playing is skipped, so repeated calls leave a running track
	 * alone instead of calling play on it again.
	 */
	public static void playMusic(Music music) {
		if (WordCrank.isMusicEnabled() && (music != null) && !music.isPlaying()) {
			music.play();
		}
	}
	
	/**
	 * The null checks let this run before load without failing.
	 */
	public static void pauseAllMusic() {
		if (levelOneMusic != null) {
			levelOneMusic.pause();
		}
		
		if (levelTwoMusic != null) {
			levelTwoMusic.pause();
		}
		
		if (levelThreeMusic != null) {
			levelThreeMusic.pause();
		}
	}
	
	/**
	 * Like pauseAllMusic, it skips tracks that are still null.
	 */
	public static void stopAllMusic() {
		if (levelOneMusic != null) {
			levelOneMusic.stop();
		}
		
		if (levelTwoMusic != null) {
			levelTwoMusic.stop();
		}
		
		if (levelThreeMusic != null) {
			levelThreeMusic.stop();
		}
	}
		
	/**
	 * Sets looping on and plays the track for currLevelIndex 0, 1 or 2; any other index plays
	 * nothing. Unlike playMusic(Music), it neither null-checks the track nor skips one already
	 * playing, so load must have run first.
	 */
	public static void playMusic(GLGame game) {
		if (WordCrank.isMusicEnabled()) {
			switch (game.currLevelIndex) {
			case 0: 
				if (!levelOneMusic.isLooping()) {
					levelOneMusic.setLooping(true);
				}
				levelOneMusic.play();
				break;
			case 1:
				if (!levelTwoMusic.isLooping()) {
					levelTwoMusic.setLooping(true);
				}
				levelTwoMusic.play();
				break;
			case 2: 
				if (!levelThreeMusic.isLooping()) {
					levelThreeMusic.setLooping(true);
				}
				levelThreeMusic.play();
				break;
			}
		
		}
	}
}
