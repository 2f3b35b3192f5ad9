/*
 * Drives one game session as a state machine: update dispatches on state each frame, and present
 * draws the background, the HUD, a state overlay, valid-word animations and a progress bar. In
 * Running it handles touches, checks selected words, advances the world and folds round points
 * into the game total. It then moves to GameOver, LevelEnd or Winner. The timed states wait on
 * passedTime before moving on. Running resets passedTime every frame, so each timed state measures
 * time since play stopped. Totals are sent to two leaderboards on game over, level completion, a
 * win and pause.
 */
package com.branevex.wordcrank.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.branevex.wordcrank.Constants;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.common.Util;
import com.branevex.wordcrank.framework.FixedSizeArray;
import com.branevex.wordcrank.framework.GLGame;
import com.branevex.wordcrank.framework.GLScreen;
import com.branevex.wordcrank.framework.Input;
import com.branevex.wordcrank.framework.gl.Animation;
import com.branevex.wordcrank.framework.gl.Camera2D;
import com.branevex.wordcrank.framework.gl.SpriteBatcher;
import com.branevex.wordcrank.framework.gl.TextureRegion;
import com.branevex.wordcrank.framework.gl.Vertices;
import com.branevex.wordcrank.framework.math.OverlapTester;
import com.branevex.wordcrank.framework.math.Rectangle;
import com.branevex.wordcrank.framework.math.Vector2;
import com.branevex.wordcrank.model.Assets;
import com.branevex.wordcrank.model.Block;
import com.branevex.wordcrank.model.Word;
import com.branevex.wordcrank.model.World;
import com.branevex.wordcrank.model.WorldListener;
import com.branevex.wordcrank.model.WorldRenderer;

import javax.microedition.khronos.opengles.GL10;

public class GameGLScreen extends GLScreen {

    private static final String TAG = "GameGLScreen";
    /**
     * Widest fill of the progress bar in GUI units; the fill's right edge is drawn at width + 3.
     */
    private static final int MAX_BAR_WIDTH = 307;
    public static final int Ready = 1;
    public static final int Paused = 2;
    public static final int Running = 3;
    public static final int GameOver = 4;
    public static final int LevelEnd = 5;
    public static final int StartNewLevel = 6;
    public static final int Winner = 7;
    private TextureRegion graffitiString;
    private int state = Ready;
    private float passedTime = 0;
    private float clickPassedTime = 0;
    private int oldPoints = 0;
    private int pointCount = 0;
    /**
     * Four vertices of six floats each. Indices 6 and 18 are the x of the two right-edge vertices,
     * which renderProgressBar moves. The left edge stays at x 8, and y spans 75 to 85.
     */
    private float vertices[] = { 8, 75, 0, 1, 0, 1, 3, 75, 0, 1, 0, 1, 8, 85, 1, 1, 0, 1, 3, 85, 1, 1, 0, 1 };
    /**
     * Buffer that Util.setScore fills from a point value and Assets.numbers draws as the on-screen
     * score.
     */
    private int[] score = new int[5];
    /**
     * GUI camera of 320 by 480 units; touches are converted into this space before hit tests.
     */
    private Camera2D guiCam = new Camera2D(glGraphics, 320, 480);
    private Vector2 touchPoint = new Vector2();
    private SpriteBatcher batcher = new SpriteBatcher(glGraphics, 1000);
    /**
     * One hit area serves as pause while running and as resume while paused; the button sprite is
     * drawn centred at 300, 56.
     */
    private Rectangle pausePlayBounds = new Rectangle(290, 40, 40, 40);
    private WorldListener listener = new WorldListener() {

        @Override
        public void explode() {
            Assets.playSound(Assets.whoosh);
        }

        @Override
        public void click() {
            Assets.playSound(Assets.click);
        }

        @Override
        public void error() {
            Assets.playSound(Assets.clang);
        }
    };
    private World world;
    private WorldRenderer renderer;
    private Vertices rectangle;
    private Score feintScore;
    private Score feintNumWords;

    /**
     * The title texture is chosen before the world is built. pointCount starts at the game's
     * current total, so a new screen shows the existing score instead of counting up from zero.
     */
    public GameGLScreen(GLGame game) {
        super(game);
        updateScreenElements();
        world = new World(game, listener);
        renderer = new WorldRenderer(game, batcher, world);
        pointCount = game.points;
        rectangle = new Vertices(game.getGLGraphics(), 4, 0, true, false);
        feintScore = new Score(glGame.points, null);
        feintNumWords = new Score(glGame.numMadeWords, null);
        Util.setScore(score, game.points);
    }

    /**
     * Picks the small title texture by the current level's letter count; any other count keeps the
     * previous texture, which is null on the first call.
     */
    private void updateScreenElements() {
        switch (glGame.getCurrentLevel().numOfLetters) {
        case 3:
            graffitiString = Assets.graffiti3LtrsSmall;
            break;

        case 4:
            graffitiString = Assets.graffiti4LtrsSmall;
            break;

        case 5:
            graffitiString = Assets.graffiti5LtrsSmall;
            break;

        case 7:
            graffitiString = Assets.freeForAllSmall;
            break;
        default:
        }
    }

    @Override
    public void update(float deltaTime) {
        // Both timers advance in every state; clickPassedTime is reset on each touch-down in
        // Running.
        passedTime += deltaTime;
        clickPassedTime += deltaTime;
        switch (state) {

        case Ready:
            updateReady();
            break;
        case Paused:
            updatePaused();
            break;
        case Running:
            updateRunning(deltaTime);
            break;
        case GameOver:
            updateGameOver();
            break;
        case LevelEnd:
            updateLevelEnd(deltaTime);
            break;
        case StartNewLevel:
            updateStartNewLevel(deltaTime);
            break;
        case Winner:
            updateWinner();
            break;
        }
    }

    /**
     * Eight seconds after a win, clears the game, opens the main menu and finishes this activity.
     */
    private void updateWinner() {
        if (passedTime > 8.0f) {
            glGame.clear();
            glGame.tracker.trackPageView("/mainScreen");
            glGame.startActivity(new Intent(glGame, MainMenuActivity.class));
            glGame.finish();
        }
    }

    /**
     * Eight seconds after game over, zeroes both point counters, the game, the world and the shown
     * score, then restarts through Ready.
     */
    private void updateGameOver() {

        if (passedTime > 8.0f) {
            oldPoints = 0;
            pointCount = 0;
            glGame.clear();
            world.clear(glGame);
            Util.clearScore(score);
            updateScreenElements();
            state = Ready;
        }
    }

    /**
     * After 6.4 s, switches to the level at currLevelIndex, which updateLevel set during LevelEnd.
     * It then clears the world and refreshes the title before play resumes.
     */
    private void updateStartNewLevel(float deltaTime) {
        if (passedTime > 6.4f) {
            oldPoints = 0;
            glGame.setCurrentLevel(WordCrank.GAME_LEVELS[glGame.currLevelIndex]);
            world.clear(glGame);
            updateScreenElements();
            state = Ready;
        }

    }

    /**
     * After 2.4 s, and only if another level or round exists, advances. A completed level saves
     * scores and goes through StartNewLevel. Otherwise a new round starts straight away in
     * Running.
     */
    private void updateLevelEnd(float deltaTime) {
        if (glGame.nextLevelOrRoundExists() && passedTime > 2.4f) {
            glGame.updateLevel();
            if (glGame.getCurrentLevel().isCompleted()) {
                saveScore();
                world.explodeAllBlocks();
                Assets.stopAllMusic();
                glGame.tracker.trackEvent("GamePlay", "Success", "beat_level", glGame.currLevelIndex);
                state = StartNewLevel;
            } else {
                world.clear(glGame);
                // Zeroing oldPoints keeps the finished round's points in glGame.points, since
                // updatePoints will no longer subtract them.
                oldPoints = 0;
                glGame.tracker.trackEvent("GamePlay", "Success", "beat_round", glGame.currLevelIndex);
                state = Running;
            }
        }
    }

    /**
     * Touch-ups inside the pause/play area resume play; everything else is ignored.
     */
    private void updatePaused() {
        FixedSizeArray<Input.TouchEvent> touchEvents = glGame.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.getCount(); i++) {
            Input.TouchEvent event = touchEvents.get(i);
            // only touch-up events resume the game
            if (event.type != Input.TouchEvent.TOUCH_UP)
                continue;

            touchPoint.set(event.x, event.y);
            guiCam.touchToWorld(touchPoint);

            if (OverlapTester.pointInRectangle(pausePlayBounds, touchPoint)) {
                state = Running;
                glGame.tracker.trackEvent("Clicks", "Button", "play_button", 1);
            }
        }
    }

    private void updateRunning(float deltaTime) {
        // 1. All touch input is handled here:
        FixedSizeArray<Input.TouchEvent> touchEvents = glGame.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.getCount(); i++) {
            Input.TouchEvent event = touchEvents.get(i);

            // Touch-down selects the block under the finger and restarts the time since the last
            // tap.
            if (event.type == Input.TouchEvent.TOUCH_DOWN) {
                touchPoint.set(event.x, event.y);
                guiCam.touchToWorld(touchPoint);
                world.updateSelected(touchPoint.x, touchPoint.y);
                clickPassedTime = 0;

            } else if (event.type == Input.TouchEvent.TOUCH_UP) {
                touchPoint.set(event.x, event.y);
                guiCam.touchToWorld(touchPoint);
                if (OverlapTester.pointInRectangle(pausePlayBounds, touchPoint)) {
                    state = Paused;
                    glGame.tracker.trackEvent("Clicks", "Button", "pause_button", 1);
                    // Returning here skips the word check and world update for this frame.
                    return;
                }
            }
        }

        // check if word is valid
        if (world.getNumSelected() >= 3) {
            // In mode 1 a selection of three or more is only checked once 0.56 s have passed since
            // the last touch-down; other modes check as soon as three blocks are selected.
            if (WordCrank.getMode() == 1) {
                if (clickPassedTime > 0.56f) {
                    world.checkForValidWord();
                }
            } else {
                world.checkForValidWord();
            }
        }

        // 2. Now update all other game objects.
        world.update(deltaTime, glGame.getCurrentLevel().getCurrentRound().getAccel());
        // Reset every running frame so the timed states start counting from zero when Running
        // ends.
        passedTime = 0;
        updatePoints();

        if (world.gameOver) {
            state = GameOver;
            Assets.stopAllMusic();
            saveScore();
            world.explodeAllBlocks();
            Util.runGC();
        }

        // On a win, glGame.isGameOver() chooses the state: false leads to LevelEnd, true to
        // Winner, where scores are saved and both achievements updated.
        if (world.win) {
            if (!glGame.isGameOver()) {
                state = LevelEnd;
            } else {
                state = Winner;
                saveScore();
                glGame.updateLevelAchievement();
                glGame.updateWinGameAchievement();
            }
            Util.runGC();
        }
    }

    /**
     * Ready lasts a single update: it starts the music and switches to Running, which also
     * restarts music after a resume.
     */
    private void updateReady() {
        state = Running;
        Assets.playMusic(glGame);
    }

    /**
     * Apart from GameOver, pausing switches to Paused and submits the scores. resume then goes
     * through Ready back to Running, not to Paused.
     */
    @Override
    public void pause() {
        if (state != GameOver) {
            state = Paused;
            saveScore();
        }
    }

    @Override
    public void resume() {
        if (state != GameOver) {
            state = Ready;
        }
    }

    /**
     * Pooled objects are returned before world is nulled, because clearPooledObjects reads world's
     * lists; a second dispose skips the pool step.
     */
    @Override
    public void dispose() {
        if (WordCrank.DEVELOPER_MODE) {
            Log.i(TAG, ">>>>>>>>>>>>>>>>>>>called the dispose method");
        }
        clearPooledObjects();

        guiCam = null;
        touchPoint = null;
        batcher = null;
        pausePlayBounds = null;
        listener = null;
        world = null;
        renderer = null;
        rectangle = null;
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Draw background
        gl.glDisable(GL10.GL_BLEND);
        batcher.beginBatch(glGame.getCurrentLevel().background);
        batcher.drawSprite(160, 240, 320, 480, glGame.getCurrentLevel().backgroundRegion);
        batcher.endBatch();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        batcher.beginBatch(Assets.items);
        batcher.drawSprite(160, 79, 312, 16, Assets.progressBar);
        batcher.drawSprite(300, 56, 30, 30, Assets.pauseButton);
        batcher.endBatch();

        batcher.beginBatch(Assets.graffitiStrings);
        batcher.drawSprite(110, 462, 192, 32, graffitiString);

        switch (glGame.getCurrentLevel().getCurrentRound().roundNumber) {
        case 1:
            batcher.drawSprite(50, 58, 100, 34, Assets.graffitiLevel1);
            break;
        case 2:
            batcher.drawSprite(50, 58, 100, 34, Assets.graffitiLevel2);
            break;
        case 3:
            batcher.drawSprite(50, 58, 100, 34, Assets.graffitiLevel3);
            break;
        default:
        }

        // Draws the animated pointCount, not glGame.points, so the shown score catches up over
        // several frames.
        Assets.numbers.drawText(batcher, score, pointCount, 125, 54);

        batcher.endBatch();
        // Paused and Winner skip renderer.render, so the blocks are not drawn in those states.
        switch (state) {
        case Ready:
            renderer.render(deltaTime);
            renderReady();
            break;
        case Paused:
            renderPaused();
            break;
        case Running:
            renderer.render(deltaTime);
            renderRunning();
            break;
        case GameOver:
            renderer.render(deltaTime);
            renderGameOver();
            break;
        case LevelEnd:
            renderer.render(deltaTime);
            renderLevelEnd();
            break;
        case StartNewLevel:
            renderer.render(deltaTime);
            renderStartNewLevel();
            break;
        case Winner:
            renderWinner();
            break;
        }

        renderWords(deltaTime);
        // renderWords may change the zoom, so it is set back to 1 before the progress bar is
        // drawn.
        guiCam.zoom = 1;
        guiCam.setViewportAndMatrices();
        renderProgressBar(gl);
    }

    private void renderStartNewLevel() {
        // The level-complete message appears 3 s into the 6.4 s wait of StartNewLevel.
        if (passedTime > 3.0f) {
            batcher.beginBatch(Assets.graffitiStrings);
            batcher.drawSprite(160, 250, 212, 100, 30, Assets.levelComplete);
            batcher.endBatch();
        }
    }

    private void renderWinner() {
        if (passedTime > 1.0f) {
            batcher.beginBatch(Assets.graffitiStrings);
            batcher.drawSprite(160, 250, 222, 48, Assets.graffitiGameOver);
            batcher.endBatch();
        }
    }

    private void renderGameOver() {
        if (passedTime > 1.0f) {
            batcher.beginBatch(Assets.graffitiStrings);
            batcher.drawSprite(160, 250, 222, 48, Assets.graffitiGameOver);
            batcher.endBatch();
        }
    }

    private void renderLevelEnd() {
        if (passedTime > 1.0f) {
            batcher.beginBatch(Assets.graffitiStrings);
            batcher.drawSprite(160, 250, 222, 48, Assets.graffitiYouMoveOn);
            batcher.endBatch();
        }
    }

    private void renderPaused() {
        batcher.beginBatch(Assets.items);
        batcher.drawSprite(300, 56, 30, 30, Assets.playButton);
        batcher.endBatch();

        batcher.beginBatch(Assets.graffitiStrings);
        batcher.drawSprite(160, 250, 222, 48, Assets.graffitiPaused);
        batcher.endBatch();
    }

    /**
     * Each VALID word with an animation advances by its own passedTime and is drawn with the
     * camera zoomed for its current frame.
     */
    private void renderWords(float deltaTime) {
        for (int i = 0; i < world.words.getCount(); i++) {
            Word word = world.words.get(i);
            if (word.state == Word.VALID) {
                Animation anim = getWordAnimation(word.word);
                if (anim != null) {
                    // A word whose animation has ended, or has no animation at all, is set to
                    // GONE and drawn no more.
                    boolean updated = word.updateFrame(anim.getKeyFrame(word.passedTime, Animation.ANIMATION_NONLOOPING));
                    if (updated) {
                        word.passedTime += deltaTime;
                        // zoom shrinks as the animation advances
                        guiCam.zoom = 1.4f - (word.currentFrameIndex / 9f);
                        guiCam.setViewportAndMatrices();
                        batcher.beginBatch(Assets.graffitiStrings);
                        batcher.drawSprite((int) word._x + 37, (int) word._y + 25, 110, 30, word.currentFrame);
                        batcher.endBatch();

                    } else {
                        word.state = Word.GONE;
                    }
                } else {
                    word.state = Word.GONE;
                }
            }
        }
    }

    private void renderProgressBar(GL10 gl) {
        // Integer division truncates: 50 points out of 200 gives 50 * 307 / 200 = 76, so the right
        // edge sits at x 79. Points above the total are clamped to the full width, and a width of
        // 0 draws nothing.
        int widthOfBar = (world.points * MAX_BAR_WIDTH) / world.totalPoints;
        if (widthOfBar > MAX_BAR_WIDTH) {
            widthOfBar = MAX_BAR_WIDTH;
        }
        if (widthOfBar > 0) {

            // Blending and texturing are switched off for this untextured coloured quad; present
            // switches them on again the next frame.
            gl.glDisable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            // Smooth shading blends the vertex values across the quad; flat shading is restored
            // after drawing.
            gl.glShadeModel(GL10.GL_SMOOTH);

            // move the right edge of the bar to the current width
            vertices[6] = widthOfBar + 3;
            vertices[18] = widthOfBar + 3;

            rectangle.setVertices(vertices, 0, 24);
            rectangle.bind();
            rectangle.draw(GL10.GL_TRIANGLE_STRIP, 0, 4);
            rectangle.unbind();

            gl.glShadeModel(GL10.GL_FLAT);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        }
    }

    /**
     * Each block, word and score is reset before it goes back to the game's pool, so a later reuse
     * starts clean.
     */
    private void clearPooledObjects() {

        if (world != null) {
            for (int i = 0; i < world.blocks.getCount(); i++) {
                Block b = world.blocks.get(i);
                b.reset();
                glGame.blockPool.free(b);
            }

            for (int i = 0; i < world.words.getCount(); i++) {
                Word w = world.words.get(i);
                w.reset();
                glGame.wordPool.free(w);
            }

            for (int i = 0; i < world.scores.getCount(); i++) {
                com.branevex.wordcrank.model.Score s = world.scores.get(i);
                s.reset();
                glGame.scorePool.free(s);
            }
        }
    }

    private void renderRunning() {
    }

    private void renderReady() {
    }

    /**
     * glGame.points equals points from earlier rounds plus world.points. For example, with a total
     * of 100, world.points of 30 gives 100 - 0 + 30 = 130, and a later 50 gives 130 - 30 + 50 =
     * 150.
     */
    private void updatePoints() {
        if (oldPoints != world.points) {
            glGame.points -= oldPoints;
            oldPoints = world.points;
            glGame.points += oldPoints;
        }

        // The shown score rises by 20 per running frame and is clamped to the total. For example,
        // 140 toward 150 becomes 150, not 160.
        if (pointCount < glGame.points) {
            pointCount += 20;
            if (pointCount > glGame.points) {
                pointCount = glGame.points;
            }
            Util.setScore(score, pointCount);
        }
    }

    /**
     * Matches the word, ignoring case, against the first four POSITIVE_WORDS; any other word gets
     * null, so renderWords marks it GONE at once.
     */
    private static Animation getWordAnimation(String word) {
        Animation anim = null;

        if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[0])) {
            anim = Assets.hotAnim;
        } else if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[1])) {
            anim = Assets.awesomeAnim;
        } else if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[2])) {
            anim = Assets.niceAnim;
        } else if (word.equalsIgnoreCase(Constants.POSITIVE_WORDS[3])) {
            anim = Assets.goodAnim;
        }

        return anim;
    }

    /**
     * Copies the current totals into the two Score objects and submits them to their leaderboards;
     * each successful submit sets the activity result to RESULT_OK.
     */
    private void saveScore() {
        feintScore.score = glGame.points;

        Leaderboard l = new Leaderboard("800676");
        feintScore.submitTo(l, new Score.SubmitToCB() {
            public void onSuccess(boolean newHighScore) {
                glGame.setResult(Activity.RESULT_OK);
            }
        });

        feintNumWords.score = glGame.numMadeWords;

        Leaderboard l1 = new Leaderboard("807496");
        feintNumWords.submitTo(l1, new Score.SubmitToCB() {
            public void onSuccess(boolean newHighScore) {
                glGame.setResult(Activity.RESULT_OK);
            }
        });
    }
}
