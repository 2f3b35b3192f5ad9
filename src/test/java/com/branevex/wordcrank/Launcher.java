/*
 * Drives the app under Robolectric as a device would: it opens the launcher activity, prints the
 * visible views and saves a PNG of them, then goes through Start and Classic into the game. No GL
 * thread runs here, so the test calls onSurfaceCreated once itself. It then calls onDrawFrame in a
 * loop of about four seconds and idles the main looper after each frame. Last, it reads the game
 * screen's private world by reflection and prints the level, round, points and each block.
 */
package com.branevex.wordcrank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevex.wordcrank.activity.GameActivity;
import com.branevex.wordcrank.model.Block;
import com.branevex.wordcrank.model.World;
import com.branevex.wordcrank.standin.GL10StandIn;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app under Robolectric as a phone would, from the launcher intent, and prints
 * what it shows. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Clears ShadowMediaPlayer's static state, including the media info provider set in start, so
	 * it does not carry into later tests in the same run.
	 */
	@After
	public void tearDown() {
		ShadowMediaPlayer.resetStaticState();
	}

	@Test
	public void start() throws Exception {
		// The host's part: Robolectric plays no media unless told what the media is.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));

		// launch resolves the LAUNCHER intent through the package manager and asserts it reaches
		// MainMenuActivity, so this step also checks the app's entry point.
		Activity menu = MainMenuActivityTest.launch();

		View screen = menu.getWindow().getDecorView();
		System.out.println("== " + menu.getClass().getSimpleName() + " shows:");
		print(screen);
		// The path is relative to the working directory the test runs in.
		File shot = new File("target/main-menu.png");
		// The size comes from the decor view after setup() has laid it out; a zero width or height
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels are drawn only because the class runs in NATIVE graphics mode.
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + shot.getAbsolutePath());

		// Start, then Classic in the "Game Mode" dialog.
		MainMenuActivityTest.find(menu, "Start").performClick();
		// The latest dialog is the one the Start click just showed.
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("== dialog \"" + shadowOf(modes).getTitle() + "\": " + shadowOf(modes).getItems()[0] + " / "
				+ shadowOf(modes).getItems()[1]);
		shadowOf(modes).clickOnItem(0);
		// Robolectric records the started intent but opens nothing, so the game activity is built
		// from that intent below.
		Intent sent = shadowOf(menu).getNextStartedActivity();
		System.out.println("menu started " + sent.getComponent().getShortClassName() + ", mode " + WordCrank.getMode());

		GameActivity game = Robolectric.buildActivity(GameActivity.class, sent).setup().get();
		// The GL thread's part, which Robolectric does not run: surface, then frames.
		GL10 gl = GL10StandIn.create();
		// With GL10StandIn, glGenTextures hands out ids counting up from 1 and every other call
		// returns a default, so loading textures still yields nonzero ids.
		game.onSurfaceCreated(gl, null);
		// The deadline is wall-clock time, so the frame count depends on machine speed; with a 16
		// ms sleep per frame it is at most about 250.
		long end = System.currentTimeMillis() + 4000;
		int frames = 0;
		while (System.currentTimeMillis() < end) {
			game.onDrawFrame(gl);
			// Runs whatever is queued on the main looper before the next frame, as the UI thread
			// would between frames.
			shadowOf(Looper.getMainLooper()).idle();
			frames++;
			Thread.sleep(16);
		}
		// getField fails if the current screen has no field named world.
		World world = ReflectionHelpers.getField(game.getCurrentScreen(), "world");
		// currLevelIndex counts from 0, so 1 is added for display.
		System.out.println("== game after " + frames + " frames: level " + (game.currLevelIndex + 1) + " ("
				+ game.getCurrentLevel().numOfLetters + " letters), round "
				+ game.getCurrentLevel().getCurrentRound().roundNumber + ", points " + game.points + " of "
				+ world.totalPoints + ", blocks:");
		for (int i = 0; i < world.blocks.getCount(); i++) {
			Block block = world.blocks.get(i);
			System.out.println("  " + block.letter + " at x " + block._x + ", y " + block._y
					+ (block.isFalling() ? " falling" : " landed"));
		}
		game.finish();
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE is skipped along with its whole
	 * subtree. A TextView with text prints as Name "text". Any other view with a content
	 * description prints as Name [description].
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with empty text falls through to the content description branch.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view.getContentDescription() != null) {
			System.out.println("  " + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
