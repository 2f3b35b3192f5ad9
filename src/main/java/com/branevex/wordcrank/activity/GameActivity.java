/*
 * Runs the OpenGL word game as an Android activity. getStartScreen loads the assets, fills the
 * three shared level entries with a background and a letter count for the current mode, and
 * returns the game screen. Lifecycle callbacks stop music on pause, re-initialise WordHelper on
 * resume, and dispose assets only when the activity is finishing. The back key opens a quit
 * confirmation dialog whose positive button finishes the activity, and back and menu presses are
 * reported to the tracker.
 */
package com.branevex.wordcrank.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.branevex.wordcrank.R;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.common.Util;
import com.branevex.wordcrank.common.WordHelper;
import com.branevex.wordcrank.framework.GLGame;
import com.branevex.wordcrank.framework.GLScreen;
import com.branevex.wordcrank.model.Assets;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends GLGame {

    boolean firstTimeCreate = true;
    public static final int QUIT_GAME_DIALOG = 0;
    public static final int LOADING_GAME_DIALOG = 1;
    boolean loaded = false;

    @Override
    public GLScreen getStartScreen() {
        // Assets are loaded first because the assignments below copy Assets background fields into
        // the level entries.
        Assets.load(this);

        // Mode 0 gives levels of 3, 4 and 5 letters, each with its own background; any other mode
        // gives all three levels 7 letters and one shared background. GAME_LEVELS is static shared
        // state, so the screen built next reads these values, for example in its switch on
        // numOfLetters.
        if (WordCrank.getMode() == 0) {
            WordCrank.GAME_LEVELS[0].background = Assets.background1;
            WordCrank.GAME_LEVELS[0].backgroundRegion = Assets.background1Region;
            WordCrank.GAME_LEVELS[0].numOfLetters = 3;
            WordCrank.GAME_LEVELS[1].background = Assets.background2;
            WordCrank.GAME_LEVELS[1].backgroundRegion = Assets.background2Region;
            WordCrank.GAME_LEVELS[1].numOfLetters = 4;
            WordCrank.GAME_LEVELS[2].background = Assets.background3;
            WordCrank.GAME_LEVELS[2].backgroundRegion = Assets.background3Region;
            WordCrank.GAME_LEVELS[2].numOfLetters = 5;
        } else {
            WordCrank.GAME_LEVELS[0].background = Assets.background4;
            WordCrank.GAME_LEVELS[0].backgroundRegion = Assets.background4Region;
            WordCrank.GAME_LEVELS[0].numOfLetters = 7;
            WordCrank.GAME_LEVELS[1].background = Assets.background4;
            WordCrank.GAME_LEVELS[1].backgroundRegion = Assets.background4Region;
            WordCrank.GAME_LEVELS[1].numOfLetters = 7;
            WordCrank.GAME_LEVELS[2].background = Assets.background4;
            WordCrank.GAME_LEVELS[2].backgroundRegion = Assets.background4Region;
            WordCrank.GAME_LEVELS[2].numOfLetters = 7;
        }

        return new GameGLScreen(this);
    }

    @Override
    public void reloadAssets() {
        Assets.reload(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        if (firstTimeCreate) {
            firstTimeCreate = false;
        }
        // The loading dialog is dismissed once the GL surface exists.
        removeDialog(LOADING_GAME_DIALOG);
    }

    @Override
    public void onPause() {
        super.onPause();
        Assets.stopAllMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        WordHelper.init();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Assets are disposed only when the activity is finishing; a plain stop keeps them loaded
        // for a return.
        if (isFinishing()) {
            Util.runGC();
            Assets.stopAllMusic();
            Assets.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and menu, so the system's own handling of them is skipped;
        // other keys return false after a 4 ms sleep and get default handling.
        boolean keyDownResult = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyDownResult = true;
            showDialog(QUIT_GAME_DIALOG);
            tracker.trackEvent("Clicks", "Button", "back_button", 1);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            tracker.trackEvent("Clicks", "Button", "menu_button", 1);
            keyDownResult = true;
        } else {
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
            }
            keyDownResult = false;
        }

        return keyDownResult;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Only QUIT_GAME_DIALOG is built here; any other id, LOADING_GAME_DIALOG included, returns
        // null.
        switch (id) {
        case QUIT_GAME_DIALOG:
            dialog = new AlertDialog.Builder(GameActivity.this).setTitle(R.string.quit_game_dialog_title).setPositiveButton(R.string.quit_game_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            }).setNegativeButton(R.string.quit_game_dialog_cancel, null).setMessage(R.string.quit_game_dialog_message).create();
            break;
        }
        return dialog;
    }
}
