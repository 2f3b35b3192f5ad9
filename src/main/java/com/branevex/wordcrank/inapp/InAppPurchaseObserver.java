package com.branevex.wordcrank.inapp;

import android.app.Activity;
import android.os.Handler;

import com.branevex.wordcrank.Constants;

/**
 * Hears the answers to InAppService requests; each callback is posted to the Handler given here.
 */
public abstract class InAppPurchaseObserver {
	private final Handler mHandler;

	/**
	 * The activity is the screen the answers are for; only the handler is kept.
	 */
	public InAppPurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	/**
	 * Called after the change is in InAppPurchaseDatabase; quantity is what is now owned (1 or 0).
	 */
	public abstract void onPurchaseStateChange(Constants.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(InAppService.RequestPurchase request,
			Constants.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(InAppService.RestoreTransactions request,
			Constants.ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final Constants.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final InAppService.RequestPurchase request,
			final Constants.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final InAppService.RestoreTransactions request,
			final Constants.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
