/*
 * Runs a full-screen OpenGL game as an Android activity that is also its own renderer, so the UI
 * thread and the GL thread both touch this object. onCreate wires the view, preferences, object
 * pools and subsystems, while the volatile state field carries pause and finish requests from the
 * lifecycle callbacks to onDrawFrame. There, a Running state drives the current screen's update
 * and present with the elapsed seconds, and Paused or Finished settles the screen once before the
 * state becomes Idle. The class also tracks level progress, points and achievement unlocks, and
 * subclasses supply the first screen and the texture reload.
 */
package com.branevex.wordcrank.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.resource.Achievement;
import com.branevex.wordcrank.R;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.common.Util;
import com.branevex.wordcrank.database.DictionaryDatabase;
import com.branevex.wordcrank.model.Block;
import com.branevex.wordcrank.model.Level;
import com.branevex.wordcrank.model.Score;
import com.branevex.wordcrank.model.Word;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;


public abstract class GLGame extends Activity implements GLSurfaceView.Renderer {
    private static final String TAG = "GLGame";
	private GLSurfaceView glView;
	private GLGraphics glGraphics; 
	private FileIO fileIO;
	private Audio audio;
	private Input input;

	private GLScreen screen;
	private Level currentLevel;
	/**
	 * Index into WordCrank.GAME_LEVELS: taken from WordCrank.getLevelIndex() in clear() and raised
	 * by one in updateLevel().
	 */
	public int currLevelIndex;
	public GoogleAnalyticsTracker tracker;
	public DictionaryDatabase database;
	
	public int points=0;
	public int numMadeWords=0;
	
	public Pool<Block> blockPool;
	public Pool<Word> wordPool;
	public Pool<Score> scorePool;
	public AdView adView;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity.
	 */
	public Handler handler = new Handler();

	/**
	 * Only Running makes frames update and draw, and Idle means a pause or finish has already been
	 * settled.
	 */
	public static final int Initialized = 0;
	public static final int Running = 1;
	public static final int Paused = 2;
	public static final int Finished = 3;
	public static final int Idle = 4;

	/**
	 * Volatile because onPause writes it on the UI thread while onDrawFrame reads and writes it on
	 * the GL thread.
	 */
	private volatile int state = Initialized;

	private PowerManager.WakeLock wakeLock;
	/**
	 * Holds the nanoTime of the last frame, and surface creation resets it so the time spent
	 * paused never shows up in a frame's delta.
	 */
	private long startTime = System.nanoTime();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.game_layout);
	
		glView = (GLSurfaceView) findViewById(R.id.glSurface);
		glView.setRenderer(this);
		
		// Both settings default to enabled when the keys have not been stored yet.
		SharedPreferences prefs = getSharedPreferences("word_crank", Context.MODE_PRIVATE);
		WordCrank.setMusicEnabled(prefs.getBoolean("enableMusic", true));	
		WordCrank.setEffectsEnabled(prefs.getBoolean("enableEffects", true));	
		
		// Resets the score counters and picks the starting level before any screen exists.
		clear();
		
		setupPools();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		glGraphics = new GLGraphics(glView);
		fileIO = new FileIO(getAssets());
		audio = new Audio(this);
		input = new AndroidInput(this, glView, 1, 1);
		database = new DictionaryDatabase(this);
		
		
		// The full wake lock keeps the screen on during play: onResume acquires it and onPause
		// releases it, so the two calls must stay paired.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"WordCrankGLGame");
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", 60, this);
		
		setupAd();

		if (WordCrank.DEVELOPER_MODE) Log.i(TAG,"created the game activity");

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the GL thread, which may create a new surface and so call onSurfaceCreated
		// again.
		glView.onResume();
		wakeLock.acquire();

		if (WordCrank.DEVELOPER_MODE) Log.i(TAG,">>>>>>>>>>>>>>>>>>>resumed the game activity");
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_FOG);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Comes before the screen is built or the assets are reloaded, so that both work with the
		// current GL handle.
		glGraphics.setGL(gl);

		// Initialized means there has been no surface yet, or onPause found no screen to keep; any
		// other state means a screen exists and the new GL context needs its textures again.
		if (state == Initialized){
            screen = getStartScreen();
		}
		else {
			// App lost context and needs to reload textures.
			reloadAssets();
		}

		state = Running;
		screen.resume();
		startTime = System.nanoTime();

        Util.runGC();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Uses a local copy so that one frame acts on a single state even if onPause changes the
		// field while the frame runs.
		int state = this.state;

		if(state == Running){
			// Do game stuff.
			float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
			startTime = System.nanoTime();

			screen.update(deltaTime);
			screen.present(deltaTime);
		}

		// Pauses the screen once and then goes Idle, so the frames that follow do nothing until a
		// surface is created again.
		if(state == Paused) {
			screen.pause();
			this.state = Idle;
		}

		if(state == Finished) {
			screen.pause();
			screen.dispose();
			this.state = Idle;
		}
	}

	@Override
	public void onPause() {
		// isFinishing tells a real exit, which needs a dispose, apart from going into the
		// background, which only needs a pause.
		if (this.isFinishing()) {
			state = Finished;
		}
		else{
			state = Paused;
		}

		// Releases the lock that onResume acquired.
		wakeLock.release();
		glView.onPause();
		// The GL thread draws no frame from here until the next resume, so a pause or finish that
		// no frame took is done here. With no screen built yet, the next surface still builds it.
		if (state != Idle) {
			if (screen != null) {
				screen.pause();
				if (isFinishing()) {
					screen.dispose();
				}
			}
			state = (screen == null) ? Initialized : Idle;
		}
		super.onPause();
		if (WordCrank.DEVELOPER_MODE) Log.i(TAG,">>>>>>>>>>>>>>>>>>>paused the game activity");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the analytics session started in onCreate, then closes the dictionary database if
		// one was opened.
		tracker.stop();
		if(database != null)
		{
			database.close();
		}
		if(screen!= null){
			screen.dispose();
		}

		if (WordCrank.DEVELOPER_MODE) Log.i(TAG,">>>>>>>>>>>>>>>>>>>destroyed the game activity");
	}

	public GLGraphics getGLGraphics() {
		return glGraphics;
	}

	public Input getInput() {
		return input;
	}

	public FileIO getFileIO() {
		return fileIO;
	}

	public Audio getAudio() {
		return audio;
	}

	/**
	 * Needs a current screen already set: the old one is paused and disposed before the new one
	 * resumes, and update(0) gives the new screen one zero-length step before its first present.
	 */
	public void setScreen(GLScreen screen) {
		if (screen == null)
            { throw new IllegalArgumentException("Screen must not be null"); }

        this.screen.pause();
        this.screen.dispose();
        screen.resume();
        screen.update(0);
        this.screen = screen;
	}

	public GLScreen getCurrentScreen() {
		return screen;
	}

	public void setCurrentLevel(Level currentLevel) {
		this.currentLevel = currentLevel;
	}

	public Level getCurrentLevel() {
		return currentLevel;
	}
	
	/**
	 * Advances the round. When that completes the level and the game is not over, the achievement
	 * is unlocked before the index goes up, because getAchievementId reads the old index. The same
	 * Level object is returned.
	 */
	public Level updateLevel() {
		currentLevel.updateCurrentRoundIndex();
		if(currentLevel.isCompleted() && !isGameOver()) {
			updateLevelAchievement();
			currLevelIndex++;
		}
		return currentLevel;
	}
	
	/**
	 * With three levels, index 2 at round index 2 ends the game, and so does any index of 3 or
	 * more.
	 */
	public boolean isGameOver() {
		// the third round (index 2) of the last level ends the game
		return currLevelIndex >= WordCrank.GAME_LEVELS.length || (currLevelIndex == WordCrank.GAME_LEVELS.length-1 
				&& currentLevel.getCurrentRoundIndex() == 2); 
	}
	
	/**
	 * True on any level before the last one, and on the last level only until it is completed.
	 */
	public boolean nextLevelOrRoundExists() {
		return currLevelIndex < (WordCrank.GAME_LEVELS.length-1) || (currLevelIndex == (WordCrank.GAME_LEVELS.length-1)
				&& !currentLevel.isCompleted()); 
	}
	
	public void clear() {
		WordCrank.clearLevels();
		points=0;
		numMadeWords=0;
		currLevelIndex = WordCrank.getLevelIndex();
		currentLevel = WordCrank.GAME_LEVELS[currLevelIndex];
	}

    public abstract GLScreen getStartScreen();

    public abstract void reloadAssets();
    
    /**
     * The id is chosen by difficulty 0, 1 or 2, and only mode 0 contacts the achievement service.
     * It loads the achievement, unlocks it only if it is still locked, and sets RESULT_OK once the
     * unlock succeeds.
     */
    public void updateWinGameAchievement() {
		String achievementId = "";
		switch (WordCrank.getDifficulty()) {
		case 0:
			achievementId = "1060152"; //you win easy
			break;
		case 1:
			achievementId = "1060162"; //you win normal
			break;
		case 2:
			achievementId = "1060172"; //you win hard
			break;
		}
		if(WordCrank.getMode() == 0){
			final Achievement achvmnt = new Achievement(achievementId);
			achvmnt.load(new Achievement.LoadCB() { 
			    @Override
			    public void onSuccess() {
			    	if(!achvmnt.isUnlocked) {
				        achvmnt.unlock(new Achievement.UnlockCB() {
							@Override
							public void onSuccess(boolean newUnlock) {
								setResult(RESULT_OK);
							}
				        });
			    	}
			    }
			});
		}
	}
    
	public void updateLevelAchievement() {
		if(WordCrank.getMode() == 0){
			final Achievement achvmnt = new Achievement(getAchievementId());
			achvmnt.load(new Achievement.LoadCB() { 
			    @Override
			    public void onSuccess() {
			    	if(!achvmnt.isUnlocked) {
				        achvmnt.unlock(new Achievement.UnlockCB() {
							@Override
							public void onSuccess(boolean newUnlock) {
								setResult(RESULT_OK);
							}
				        });
			    	}
			    }
			});
		}
	}
	
	/**
	 * Difficulty 0 and 1 have their own tables, any other difficulty uses the hard table, and each
	 * table covers level indexes 0 to 2.
	 */
	private String getAchievementId() {
		String achievementId = "";
		if(WordCrank.getDifficulty() == 0) {
			switch(currLevelIndex) {
			case 0:
				achievementId = "1058832"; //easy level 1
				break;
			case 1:
				achievementId = "1058952"; //easy level 2
				break;
			case 2:
				achievementId = "1058962"; //easy level 3
				break;
			}
		}
		else if(WordCrank.getDifficulty() == 1) {
			switch(currLevelIndex) {
			case 0:
				achievementId = "1060182"; //normal level 1
				break;
			case 1:
				achievementId = "1060192"; //normal level 2
				break;
			case 2:
				achievementId = "1060202"; //normal level 3
				break;
			}
		}
		else { // HARD
			switch(currLevelIndex) {
			case 0:
				achievementId = "1060212"; //hard level 1
				break;
			case 1:
				achievementId = "1060222"; //hard level 2
				break;
			case 2:
				achievementId = "1060232"; //hard level 3
				break;
			}
		}
		return achievementId;
	}
	
	private void setupAd() {
		// Fills in the ad view declared in game_layout, so this must run after setContentView.
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest request = new AdRequest();
	    request.addKeyword("music");
	    request.setTesting(true);
	    adView.loadAd(request);
	}
	
	/**
	 * Each pool's capacity matches its loop count: 80 blocks, 5 words and 12 scores.
	 */
	private void setupPools() {
    	//pre-fill the pools so no objects are allocated during play
		Pool.PoolObjectFactory<Block> factory = new Pool.PoolObjectFactory<Block>() {
			@Override
            public Block createObject() {
				    return new Block();
			    }
		    };
		blockPool = new Pool<Block>(factory, 80); 
		for(int i=0;i<80;i++)
		{
			Block b = blockPool.newObject();
			blockPool.free(b);
		}
	    	
		Pool.PoolObjectFactory<Word> wordFactory = new Pool.PoolObjectFactory<Word>() {
		    	@Override
	            public Word createObject() {
					    return new Word();
				    }
			    };
		wordPool = new Pool<Word>(wordFactory, 5); 
		for(int i=0;i<5;i++)
		{
			Word w = wordPool.newObject();
			wordPool.free(w);
		}
		
		Pool.PoolObjectFactory<Score> scoreFactory = new Pool.PoolObjectFactory<Score>() {
	    	@Override
            public Score createObject() {
				    return new Score();
			    }
		    };
		    scorePool = new Pool<Score>(scoreFactory, 12);
		    for(int i=0;i<12;i++)
			{
				Score s = scorePool.newObject();
				scorePool.free(s);
			}
	    	
    }

}
