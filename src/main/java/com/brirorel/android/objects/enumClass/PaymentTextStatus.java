/*
 * Maps seventeen payment text situations to integer keys 1 through 17 and back. get scans values()
 * for an equal key and otherwise falls back to FIRST_TIME_RESERVATION_ON_SUCCESS_SCREEN. contains
 * runs the same scan but only reports whether a key exists.
 */
package com.brirorel.android.objects.enumClass;

public enum PaymentTextStatus {

	FIRST_TIME_RESERVATION_ON_SUCCESS_SCREEN(1),
	VIEW_RESERVATION_FIRST_TIME_PENDING(2),
	VIEW_RESERVATION_FIRST_TIME_CONFIRMED(3),
	VIEW_RESERVATION_FIRST_TIME_CANCELLED(4),
	AMOUNT_INCREASED_ON_SUCCESS_SCREEN_BEFORE_CAPTURE(5),
	AMOUNT_DECREASED_ON_SUCCESS_SCREEN_BEFORE_CAPTURE(6),
	AMOUNT_INCREASED_ON_SUCCESS_SCREEN_AFTER_CAPTURE(7),
	AMOUNT_DECREASED_ON_SUCCESS_SCREEN_AFTER_CAPTURE(8),
	AMOUNT_INCREASED_ON_VIEW_RESERVATION_BEFORE_CAPTURE(9),
	AMOUNT_DECREASED_ON_VIEW_RESERVATION_BEFORE_CAPTURE(10),
	AMOUNT_INCREASED_ON_VIEW_RESERVATION_AFTER_CAPTURE(11),
	AMOUNT_DECREASED_ON_VIEW_RESERVATION_AFTER_CAPTURE(12),
	CANCEL_RESERVATION_WITHOUT_REFUND(13),
	CANCEL_RESERVATION_WITH_REFUND(14),
	NO_DECREASED_AND_INCREASED(15),
	CONFIRMED_RESERVATION_AFTER_CAPTURE_WITHOUT_ANY_VALUE_UPDATE(16),
	CONFIRMED_RESERVATION_BEFORE_CAPTURE_WITHOUT_ANY_VALUE_UPDATE(17);
	

	private int keyInt;
	
	
	PaymentTextStatus(int keyInt) {
		this.keyInt = keyInt;
	}

	

	public int getKeyInt() {
		return keyInt;
	}



	/**
	 * Changes the key on the enum constant itself, which is shared by the whole process, so every
	 * later get and contains call matches against the new value.
	 */
	public void setKeyInt(int keyInt) {
		this.keyInt = keyInt;
	}



	public static PaymentTextStatus get(int keyInt) {
		
		PaymentTextStatus[] values = PaymentTextStatus.values();
		
		for (PaymentTextStatus value : values) {
			if(value.keyInt == keyInt) {
				return value;
			}
		}
		
        // Reached only after the loop found no match, so contains is false and the first constant
        // is returned. For example, get(5) returns
        // AMOUNT_INCREASED_ON_SUCCESS_SCREEN_BEFORE_CAPTURE from the loop, while get(99) lands
        // here and returns FIRST_TIME_RESERVATION_ON_SUCCESS_SCREEN.
        PaymentTextStatus defaultUnit = null;
		if(!contains(keyInt)) {
        	defaultUnit =PaymentTextStatus.FIRST_TIME_RESERVATION_ON_SUCCESS_SCREEN;
        } else {
        	defaultUnit = PaymentTextStatus.get(keyInt);
        }
        return defaultUnit;
	}
	

	
	public static boolean contains(int keyInt) {
		PaymentTextStatus[] values = PaymentTextStatus.values();
		boolean found = false;
		for (PaymentTextStatus value : values) {
			if(value.getKeyInt() == keyInt) {
				found = true;
				break;
			}
		}
		return found;
	}

}
