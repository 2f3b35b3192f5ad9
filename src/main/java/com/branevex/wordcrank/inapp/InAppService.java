package com.branevex.wordcrank.inapp;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.branevex.wordcrank.Constants;

/**
 * Sends billing requests to the app store's billing service. Its answers go on through
 * {@link InAppResponseHandler} to the registered observer.
 */
public class InAppService {
	private Context mContext;

	/**
	 * A request to buy one product.
	 */
	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/**
	 * A request to restore the items this account owns.
	 */
	public static class RestoreTransactions {
	}

	/**
	 * Purchase state changes are recorded with this context; nothing is sent before it is set.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Returns false if the request could not be sent; the answer comes to onBillingSupported.
	 */
	public boolean checkBillingSupported() {
		if (mContext == null) {
			return false;
		}
		InAppResponseHandler.billingSupported(
				MarketBillingService.checkBillingSupported() == MarketBillingService.RESULT_OK);
		return true;
	}

	/**
	 * Returns false if the request could not be sent; the answer comes to onRequestPurchaseResponse.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		if (mContext == null) {
			return false;
		}
		MarketBillingService.requestPurchase(productId, developerPayload,
				new Answer(mContext, new RequestPurchase(productId, developerPayload)));
		return true;
	}

	/**
	 * Returns false if the request could not be sent; the answer comes to
	 * onRestoreTransactionsResponse.
	 */
	public boolean restoreTransactions() {
		if (mContext == null) {
			return false;
		}
		MarketBillingService.restoreTransactions(new Answer(mContext, new RestoreTransactions()));
		return true;
	}

	/**
	 * Lets go of the context; later requests are not sent.
	 */
	public void unbind() {
		mContext = null;
	}

	/**
	 * Hands the store's answers to one request on to InAppResponseHandler.
	 */
	private static class Answer implements MarketBillingService.Listener {
		private final Context mContext;
		private final Object mRequest;

		Answer(Context context, Object request) {
			mContext = context;
			mRequest = request;
		}

		public void onResponseCode(int responseCode) {
			Constants.ResponseCode code = Constants.ResponseCode.valueOf(responseCode);
			if (mRequest instanceof RequestPurchase) {
				InAppResponseHandler.responseCodeReceived((RequestPurchase) mRequest, code);
			} else {
				InAppResponseHandler.responseCodeReceived((RestoreTransactions) mRequest, code);
			}
		}

		public void onPurchaseStateChange(int purchaseState, String productId, long purchaseTime,
				String developerPayload) {
			InAppResponseHandler.purchaseStateChanged(mContext,
					Constants.PurchaseState.valueOf(purchaseState), productId, purchaseTime,
					developerPayload);
		}
	}
}
