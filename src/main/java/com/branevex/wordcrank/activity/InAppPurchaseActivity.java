/*
 * Sells one in-app item and unlocks the game start once it is owned. onCreate wires a UI-thread
 * Handler into a purchase observer, opens the purchase database and billing service, and asks
 * whether billing is supported. The answer arrives later through the observer, which enables
 * buying and may request a restore of past transactions. On each start, owned items are read from
 * the database on a worker thread and posted back through the Handler, and a purchase-state
 * callback unlocks the same way directly. The observer is registered while the activity is started
 * and unregistered on stop.
 */
package com.branevex.wordcrank.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.openfeint.api.resource.Achievement;
import com.branevex.wordcrank.Constants;
import com.branevex.wordcrank.R;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.inapp.InAppPurchaseDatabase;
import com.branevex.wordcrank.inapp.InAppPurchaseObserver;
import com.branevex.wordcrank.inapp.InAppResponseHandler;
import com.branevex.wordcrank.inapp.InAppService;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class InAppPurchaseActivity extends Activity implements View.OnClickListener {
private static final String TAG = "InAppPurchaseActivity";
/**
 * Dialog IDs passed to showDialog; onCreateDialog maps each one to its title and message strings.
 */
private static final int DIALOG_CANNOT_CONNECT_ID = 1;
private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
/**
 * Key of the activity-private preference that records a completed transaction restore;
 * restoreDatabase reads it and onRestoreTransactionsResponse sets it.
 */
private static final String DB_INITIALIZED = "db_initialized";

private InAppPurchaseDatabase mPurchaseDatabase;
private Cursor mOwnedItemsCursor;
/**
 * Product IDs known to be owned, filled from the database and from purchase callbacks; entries are
 * only added, never removed.
 */
private Set<String> mOwnedItems = new HashSet<String>();
private InAppService mBillingService;
private InAppPurchaseObserver mPurchaseObserver;
private Handler mHandler;
/**
 * Payload sent with every purchase request; nothing here assigns it, so it stays null.
 */
private String mPayloadContents = null;

private ImageButton mBuyButton;
private ImageButton mStartButton;
private ListView mOwnedItemsTable;
private SimpleCursorAdapter mOwnedItemsAdapter;
/**
 * Used only in the debug log of a buy; mSku is the product ID actually requested.
 */
private String mItemName = "Free-for-all Mode";
private String mSku = "free_for_all_001";

private Achievement hundredGames;
private GoogleAnalyticsTracker tracker;

@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);

     setContentView(R.layout.in_app_purchase_layout);

     // Created on the UI thread, so runnables posted to it, including the owned-items result, run
     // where views may be touched.
     mHandler = new Handler();
     mPurchaseObserver = new WordCrankPurchaseObserver(mHandler);
     mBillingService = new InAppService();
     mBillingService.setContext(this);

     mPurchaseDatabase = new InAppPurchaseDatabase(this);

     mBuyButton = (ImageButton) findViewById(R.id.buy_button);
     // Both buttons start disabled; the buy button is enabled only when billing is reported
     // supported, the start button only once an owned item is seen.
     mBuyButton.setEnabled(false);
     mBuyButton.setOnClickListener(this);

     mStartButton = (ImageButton) findViewById(R.id.start_button);
     mStartButton.setEnabled(false);
     mStartButton.setOnClickListener(this);

     mOwnedItemsCursor = mPurchaseDatabase.queryAllPurchasedItems();
     startManagingCursor(mOwnedItemsCursor);
     // Each row shows the cursor's "_id" column, which doInitializeOwnedItems also reads as the
     // product ID.
     String[] from = new String[] { "_id" };
     int[] to = new int[] { R.id.item_name };
     mOwnedItemsAdapter = new SimpleCursorAdapter(this, R.layout.item_row, mOwnedItemsCursor, from, to);
     mOwnedItemsTable = (ListView) findViewById(R.id.owned_items);
     mOwnedItemsTable.setAdapter(mOwnedItemsAdapter);

     // Check if billing is supported.
     InAppResponseHandler.register(mPurchaseObserver);
     // The observer is registered just before this so the asynchronous answer reaches
     // onBillingSupported; a false return means the request itself could not be made, so the
     // cannot-connect dialog is shown instead.
     if (!mBillingService.checkBillingSupported()) {
    	 showDialog(DIALOG_CANNOT_CONNECT_ID);
     }

     tracker = GoogleAnalyticsTracker.getInstance();
	 tracker.start("UA-00000000-0", 60, this);
 }

 @Override
 protected void onStart() {
     super.onStart();
     // Registers again on every start because onStop unregisters, and reloads owned items so
     // purchases recorded while stopped are shown.
     InAppResponseHandler.register(mPurchaseObserver);
     initializeOwnedItems();
 }

 @Override
 protected void onStop() {
     super.onStop();
     InAppResponseHandler.unregister(mPurchaseObserver);
 }

 @Override
 protected void onDestroy() {
     super.onDestroy();
     // Releases the database, the billing service binding and the tracker opened in onCreate.
     mPurchaseDatabase.close();
     mBillingService.unbind();
     tracker.stop();
 }

 @Override
 protected Dialog onCreateDialog(int id) {
     // Unknown IDs yield null, so no dialog is shown for them.
     switch (id) {
         case DIALOG_CANNOT_CONNECT_ID:
             return createDialog(R.string.cannot_connect_title,
                     R.string.cannot_connect_message);
         case DIALOG_BILLING_NOT_SUPPORTED_ID:
             return createDialog(R.string.billing_not_supported_title,
                     R.string.billing_not_supported_message);
         default:
             return null;
     }
 }

 /**
  * Builds a warning dialog whose learn-more button opens the localized help link through
  * ACTION_VIEW; the OK button has no listener and only dismisses.
  */
 private Dialog createDialog(int titleId, int messageId) {
     String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
     if (WordCrank.DEBUG) {
         Log.i(TAG, helpUrl);
     }
     final Uri helpUri = Uri.parse(helpUrl);

     AlertDialog.Builder builder = new AlertDialog.Builder(this);
     // setCancelable(false) means the back key cannot dismiss it; only the two buttons can.
     builder.setTitle(titleId)
             .setIcon(android.R.drawable.stat_sys_warning)
             .setMessage(messageId)
             .setCancelable(false)
             .setPositiveButton(android.R.string.ok, null)
             .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                     startActivity(intent);
                 }
             });
     return builder.create();
 }

 /**
  * Replaces %lang% and %region% with the lower-case language and country of the default locale;
  * with locale en_US, ".../%lang%/%region%" becomes ".../en/us". A string with neither placeholder
  * is returned unchanged.
  */
 private String replaceLanguageAndRegion(String str) {
     // Substitute language and or region if present in string
     if (str.contains("%lang%") || str.contains("%region%")) {
         Locale locale = Locale.getDefault();
         str = str.replace("%lang%", locale.getLanguage().toLowerCase());
         str = str.replace("%region%", locale.getCountry().toLowerCase());
     }
     return str;
 }

 private void initializeOwnedItems() {
     // The database query runs off the UI thread; its result comes back through mHandler.
     new Thread(new Runnable() {
         public void run() {
             doInitializeOwnedItems();
         }
     }).start();
 }

 /**
  * Reads the purchased items from the database and, on the UI thread,
  * enables the start button if anything is owned.
  */
 private void doInitializeOwnedItems() {
     Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
     // A null cursor ends the load with no change to the buttons.
     if (cursor == null) {
         return;
     }

     final Set<String> ownedItems = new HashSet<String>();
     try {
         // getColumnIndexOrThrow throws if the column is missing; the finally block still closes
         // the cursor.
         int productIdCol = cursor.getColumnIndexOrThrow("_id");

         while (cursor.moveToNext()) {
             String productId = cursor.getString(productIdCol);
             ownedItems.add(productId);
         }
     } finally {
         cursor.close();
     }


     // Views and mOwnedItems are changed only inside this posted runnable, which runs on the
     // Handler's thread.
     mHandler.post(new Runnable() {
         public void run() {
             mOwnedItems.addAll(ownedItems);
             // An empty database leaves both buttons as they were, so the buy button keeps
             // whatever state the billing check gave it.
             if (mOwnedItems.size() != 0) {
            	 mBuyButton.setEnabled(false);
            	 mStartButton.setVisibility(View.VISIBLE);
            	 mStartButton.setEnabled(true);
            	 if(WordCrank.DEBUG) Log.i(TAG, "disabled the buy button");
                 WordCrank.setInAppPurchased(true);
             }
         }
     });

 }


@Override
public void onClick(View v) {
	if(v == mBuyButton) {
        if (WordCrank.DEBUG) {
            Log.d(TAG, "buying: " + mItemName + " sku: " + mSku);
        }
        // A false return means the request could not be sent, not that the user declined; a
        // decline arrives later in onRequestPurchaseResponse.
        if (!mBillingService.requestPurchase(mSku, mPayloadContents)) {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }
	else if(v == mStartButton) {
		 if (WordCrank.DEBUG) {
	            Log.d(TAG, "pressed the start button");
	        }
		tracker.trackPageView("/gameScreen");
		
		// Loads the achievement asynchronously and bumps its progress only if the load succeeds;
		// the load is not awaited before the game starts.
		hundredGames = new Achievement("1067912");
	    hundredGames.load(new Achievement.LoadCB(){
	        @Override
	        public void onSuccess() {
	            updateOneHundredGame();
	        }});
	    
		// Finishes this screen before launching the game so it is not left on the back stack.
		finish();
		startActivity(new Intent(this, GameActivity.class));
	}
}

/**
 * Returns to the main menu and finishes this screen.
 */
public void onBackClick(View v) {
	finish();
    startActivity(new Intent(this, MainMenuActivity.class));
}

 /**
  * If the database has not been initialized, requests a restore of the
  * user's purchased items.
  */
 private void restoreDatabase() {
     // The flag stays false until a restore completes with RESULT_OK, so a restore is requested
     // each time billing is reported supported until one succeeds.
     SharedPreferences prefs = getPreferences(MODE_PRIVATE);
     boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
     if (!initialized) {
         mBillingService.restoreTransactions();
         Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
     }
 }

 /**
  * A {@link InAppPurchaseObserver} is used to get callbacks when InAppService requests were
  * completed.
  */
 private class WordCrankPurchaseObserver extends InAppPurchaseObserver {
     /**
      * Hands the activity and the UI-thread Handler to the base observer.
      */
     public WordCrankPurchaseObserver(Handler handler) {
         super(InAppPurchaseActivity.this, handler);
     }

     @Override
     public void onBillingSupported(boolean supported) {
         if (WordCrank.DEBUG) {
             Log.i(TAG, "supported: " + supported);
         }
         // This is the only place the buy button is enabled.
         if (supported) {
             restoreDatabase();
             mBuyButton.setEnabled(true);
         } else {
             showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
         }
     }

     @Override
     public void onPurchaseStateChange(Constants.PurchaseState purchaseState, String itemId,
             int quantity, long purchaseTime, String developerPayload) {
         if (WordCrank.DEBUG) {
             Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
         }

         // Only the PURCHASED state unlocks; every other state still requeries the cursor so the
         // owned-items list matches the database.
         if (purchaseState == Constants.PurchaseState.PURCHASED) {
             mOwnedItems.add(itemId);
             mStartButton.setVisibility(View.VISIBLE);
             mStartButton.setEnabled(true);
             WordCrank.setInAppPurchased(true);
         }
         mOwnedItemsCursor.requery();
     }

     @Override
     public void onRequestPurchaseResponse(InAppService.RequestPurchase request,
             Constants.ResponseCode responseCode) {
         if (WordCrank.DEBUG) {
             Log.d(TAG, request.mProductId + ": " + responseCode);
         }
         // Responses are only logged; an OK means the request reached the server, and ownership
         // arrives later through onPurchaseStateChange.
         if (responseCode == Constants.ResponseCode.RESULT_OK) {
             if (WordCrank.DEBUG) {
                 Log.i(TAG, "purchase was successfully sent to server");
             }
         } else if (responseCode == Constants.ResponseCode.RESULT_USER_CANCELED) {
             if (WordCrank.DEBUG) {
                 Log.i(TAG, "user canceled purchase");
             }
         } else {
             if (WordCrank.DEBUG) {
                 Log.i(TAG, "purchase failed");
             }
         }
     }

     @Override
     public void onRestoreTransactionsResponse(InAppService.RestoreTransactions request,
             Constants.ResponseCode responseCode) {
         // Only RESULT_OK marks the database as initialized; on error the flag stays false, so the
         // next billing-supported callback retries.
         if (responseCode == Constants.ResponseCode.RESULT_OK) {
             if (WordCrank.DEBUG) {
                 Log.d(TAG, "completed RestoreTransactions request");
             }
             // Update the shared preferences so that we don't perform
             // a RestoreTransactions again.
             SharedPreferences prefs = getPreferences(MODE_PRIVATE);
             SharedPreferences.Editor edit = prefs.edit();
             edit.putBoolean(DB_INITIALIZED, true);
             edit.commit();
         } else {
             if (WordCrank.DEBUG) {
                 Log.d(TAG, "RestoreTransactions error: " + responseCode);
             }
         }
     }
 }

 /**
  * Adds one to the achievement's percentComplete when it is not yet unlocked, so 41 becomes 42,
  * and sets RESULT_OK once the update succeeds.
  */
 private void updateOneHundredGame(){
     if(!hundredGames.isUnlocked){
         float numGamesPlayed = hundredGames.percentComplete + 1;
         hundredGames.updateProgression(numGamesPlayed, new Achievement.UpdateProgressionCB(){
             @Override
             public void onSuccess(final boolean newUnlock){
            	 setResult(Activity.RESULT_OK);
             }
         });
     }
 }
}
