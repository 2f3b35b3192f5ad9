/*
 * Tests the Free-for-all purchase screen as the main menu opens it. Purchases go through
 * MarketBillingService, which answers unpaid by default and paid after setPaid(true). The tests
 * check the buy and start buttons, the owned-items list, the stored purchase flag, the one-time
 * restore toast, and going on to the game or back to the menu. setUp resets the app and launches
 * the menu, and tearDown resets the static MediaPlayer and billing state.
 */
package com.branevex.wordcrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.branevex.wordcrank.activity.GameActivity;
import com.branevex.wordcrank.activity.InAppPurchaseActivity;
import com.branevex.wordcrank.activity.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseActivityTest {
	private MainMenuActivity menu;

	@Before
	public void setUp() {
		MainMenuActivityTest.resetApp();
		menu = MainMenuActivityTest.launch();
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.resetStaticState();
		MarketBillingService.reset();
	}

	private InAppPurchaseActivity openFromMenu() throws InterruptedException {
		// Clicking "Free-for-all" in the menu must start the purchase screen, which open then
		// builds.
		MainMenuActivityTest.find(menu, "Free-for-all").performClick();
		return open(shadowOf(menu).getNextStartedActivity());
	}

	private static InAppPurchaseActivity open(Intent sent) throws InterruptedException {
		assertEquals(InAppPurchaseActivity.class.getName(), sent.getComponent().getClassName());
		InAppPurchaseActivity shop = Robolectric.buildActivity(InAppPurchaseActivity.class, sent).setup().get();
		// A condition that never holds runs all 20 rounds, about 500 ms of sleeping, so the
		// owned-items thread and any posted work can finish.
		settle(() -> false);
		return shop;
	}

	/** Runs posted work, waiting for the owned-items thread, until done holds (bounded). */
	private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Stops early once done holds; after 20 tries it returns without failing, so callers
		// assert for themselves.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void purchaseScreenEnablesBuyAndUnpaidBuyGrantsNothing() throws Exception {
		InAppPurchaseActivity shop = openFromMenu();
		View buy = shop.findViewById(R.id.buy_button);
		View start = shop.findViewById(R.id.start_button);
		assertTrue(buy.isEnabled());
		// An unpaid purchase leaves start disabled and invisible, the owned list empty and the
		// flag false.
		buy.performClick();
		settle(() -> false);
		assertFalse(start.isEnabled());
		assertEquals(View.INVISIBLE, start.getVisibility());
		assertEquals(0, ((ListView) shop.findViewById(R.id.owned_items)).getAdapter().getCount());
		assertFalse(WordCrank.isInAppPurchased());
	}

	@Test
	public void restoreIsRequestedUntilARestoreSucceeds() throws Exception {
		InAppPurchaseActivity shop = openFromMenu();
		// The first opening shows the restoring toast once and stores db_initialized; opening
		// again adds no toast, so the count stays at 1.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(shop.getString(R.string.restoring_transactions), ShadowToast.getTextOfLatestToast());
		assertTrue(shop.getPreferences(Activity.MODE_PRIVATE).getBoolean("db_initialized", false));
		openFromMenu();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void paidPurchaseIsStoredListedAndUnlocksFreeForAll() throws Exception {
		MarketBillingService.setPaid(true);
		InAppPurchaseActivity shop = openFromMenu();
		shop.findViewById(R.id.buy_button).performClick();
		settle(() -> false);
		View start = shop.findViewById(R.id.start_button);
		assertTrue(start.isEnabled());
		assertEquals(View.VISIBLE, start.getVisibility());
		assertTrue(WordCrank.isInAppPurchased());
		ListView owned = (ListView) shop.findViewById(R.id.owned_items);
		assertEquals(1, owned.getAdapter().getCount());
		View row = owned.getAdapter().getView(0, null, owned);
		assertEquals("free_for_all_001", ((TextView) row.findViewById(R.id.item_name)).getText().toString());

		// Start closes the purchase screen and starts the game.
		start.performClick();
		assertTrue(shop.isFinishing());
		assertEquals(GameActivity.class.getName(), startedClass(shop));

		// A new purchase screen finds the stored item on its own.
		WordCrank.setInAppPurchased(false);
		// A fresh screen reads the stored item back, sets the flag, enables start and disables
		// buy; settle waits until the flag is set.
		InAppPurchaseActivity again = openFromMenu();
		settle(() -> WordCrank.isInAppPurchased());
		assertTrue(WordCrank.isInAppPurchased());
		assertTrue(again.findViewById(R.id.start_button).isEnabled());
		assertFalse(again.findViewById(R.id.buy_button).isEnabled());

		// Once Free-for-all is bought, choosing item 1 under Start sets mode 1 and starts the game
		// directly.
		MainMenuActivityTest.find(menu, "Start").performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(1, WordCrank.getMode());
		assertEquals(GameActivity.class.getName(), startedClass(menu));
	}

	@Test
	public void freeForAllNotBoughtOpensPurchaseScreenAndBackReturns() throws Exception {
		// Without a purchase the same choice opens the purchase screen, and Back finishes it and
		// starts the main menu.
		MainMenuActivityTest.find(menu, "Start").performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		InAppPurchaseActivity shop = open(shadowOf(menu).getNextStartedActivity());
		MainMenuActivityTest.find(shop, "Back").performClick();
		assertTrue(shop.isFinishing());
		assertEquals(MainMenuActivity.class.getName(), startedClass(shop));
	}
}
