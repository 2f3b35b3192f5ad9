package com.branevex.wordcrank.inapp;

import android.content.Context;

import com.branevex.wordcrank.Constants;

/**
 * Passes the store's answers to the one registered observer. With none registered an answer is
 * dropped, but a purchase state change is still recorded.
 */
public class InAppResponseHandler {
	private static InAppPurchaseObserver sObserver;

	public static void register(InAppPurchaseObserver observer) {
		sObserver = observer;
	}

	/**
	 * Does nothing unless observer is the one registered.
	 */
	public static void unregister(InAppPurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static void billingSupported(boolean supported) {
		InAppPurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.postBillingSupported(supported);
		}
	}

	/**
	 * Records the change in InAppPurchaseDatabase before the observer hears of it.
	 */
	static void purchaseStateChanged(Context context, Constants.PurchaseState purchaseState,
			String productId, long purchaseTime, String developerPayload) {
		InAppPurchaseDatabase db = new InAppPurchaseDatabase(context);
		int quantity;
		try {
			quantity = db.updatePurchase(productId, purchaseState);
		} finally {
			db.close();
		}
		InAppPurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
					developerPayload);
		}
	}

	static void responseCodeReceived(InAppService.RequestPurchase request,
			Constants.ResponseCode responseCode) {
		InAppPurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static void responseCodeReceived(InAppService.RestoreTransactions request,
			Constants.ResponseCode responseCode) {
		InAppPurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
