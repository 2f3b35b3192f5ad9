package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * A plain stand-in of the app store's in-app billing service, which can't be had here. It takes no
 * payment: it answers unpaid unless a test calls {@link #setPaid(boolean)}.
 */
public class MarketBillingService {
	/** Response codes, in the store's order. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;

	/** Purchase states, in the store's order. */
	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;
	public static final int REFUNDED = 2;

	private static final Set<String> sOwnedItems = new HashSet<String>();
	private static boolean sPaid;

	/**
	 * Hears the answers to one request: its response code first, then any purchase state changes.
	 */
	public interface Listener {
		void onResponseCode(int responseCode);

		void onPurchaseStateChange(int purchaseState, String productId, long purchaseTime,
				String developerPayload);
	}

	/**
	 * For tests only: true makes purchase requests answer paid.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * For tests: forgets the owned items and goes back to unpaid.
	 */
	public static void reset() {
		sOwnedItems.clear();
		sPaid = false;
	}

	/**
	 * Billing is always supported.
	 */
	public static int checkBillingSupported() {
		return RESULT_OK;
	}

	/**
	 * Unpaid: answers USER_CANCELED and grants nothing. Paid: answers OK, then a PURCHASED state
	 * change for the item follows.
	 */
	public static void requestPurchase(String productId, String developerPayload, Listener listener) {
		if (!sPaid) {
			listener.onResponseCode(RESULT_USER_CANCELED);
			return;
		}
		sOwnedItems.add(productId);
		listener.onResponseCode(RESULT_OK);
		listener.onPurchaseStateChange(PURCHASED, productId, System.currentTimeMillis(),
				developerPayload);
	}

	/**
	 * Answers OK, then a PURCHASED state change (time 0, no payload) for each item owned.
	 */
	public static void restoreTransactions(Listener listener) {
		listener.onResponseCode(RESULT_OK);
		for (String productId : sOwnedItems) {
			listener.onPurchaseStateChange(PURCHASED, productId, 0, null);
		}
	}
}
