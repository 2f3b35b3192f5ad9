package com.branevex.wordcrank.inapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branevex.wordcrank.Constants;

/**
 * The items this account owns, one row per product id (column "_id").
 */
public class InAppPurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE = "purchased_items";
	private static final String PRODUCT_ID = "_id";

	private final PurchaseOpenHelper mOpenHelper;
	private final SQLiteDatabase mDb;

	public InAppPurchaseDatabase(Context context) {
		mOpenHelper = new PurchaseOpenHelper(context);
		mDb = mOpenHelper.getWritableDatabase();
	}

	/**
	 * One row per owned item; column "_id" is its product id.
	 */
	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE, new String[] { PRODUCT_ID }, null, null, null,
				null, null);
	}

	/**
	 * PURCHASED owns the item, CANCELED or REFUNDED does not. Returns the quantity now owned.
	 */
	int updatePurchase(String productId, Constants.PurchaseState purchaseState) {
		if (purchaseState == Constants.PurchaseState.PURCHASED) {
			ContentValues values = new ContentValues();
			values.put(PRODUCT_ID, productId);
			mDb.replace(PURCHASED_ITEMS_TABLE, null, values);
			return 1;
		}
		mDb.delete(PURCHASED_ITEMS_TABLE, PRODUCT_ID + " = ?", new String[] { productId });
		return 0;
	}

	public void close() {
		mOpenHelper.close();
	}

	private static class PurchaseOpenHelper extends SQLiteOpenHelper {
		PurchaseOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (" + PRODUCT_ID
					+ " TEXT PRIMARY KEY)");
		}

		/**
		 * Only version 1 exists.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
