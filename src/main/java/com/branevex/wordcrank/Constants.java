package com.branevex.wordcrank;

/**
 * Letters the blocks carry and the billing answers the in-app code uses.
 */
public class Constants {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * The 25 indexes into LETTERS that new blocks are drawn from: common letters appear more than
	 * once, and J, W, X and Z come only as the least used letter.
	 */
	public static final int[] LETTERS_POSITIONS = { 0, 0, 1, 2, 3, 4, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17,
			18, 18, 19, 20, 21, 24 };

	/**
	 * A, E, I, O and U.
	 */
	public static final int[] VOWEL_POSITIONS = { 0, 4, 8, 14, 20 };

	/**
	 * Q, Z, X, J, R, V and K, in the order of WordHelper.SPECIAL_LTRS.
	 */
	public static final int[] SPECIAL_LTR_POSITIONS = { 16, 25, 23, 9, 17, 21, 10 };

	/**
	 * The first four have their own graffiti texture and animation.
	 */
	public static final String[] POSITIVE_WORDS = { "hot", "awesome", "nice", "good" };

	/**
	 * State of an item in a purchase state change from the store.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	/**
	 * The store's answer to a request, in the order of its numeric codes.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}
}
