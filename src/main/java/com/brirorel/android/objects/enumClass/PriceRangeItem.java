/*
 * Four price tiers, each keyed by a string of one to four dollar signs. get resolves a symbol or a
 * constant name to a tier.
 */
package com.brirorel.android.objects.enumClass;

public enum PriceRangeItem {
	
	PRICE_RANGE_ITEM_ONE("$"),
	PRICE_RANGE_ITEM_TWO("$$"),PRICE_RANGE_ITEM_THREE("$$$"),PRICE_RANGE_ITEM_FOUR("$$$$");

	private String keyString;
	
	PriceRangeItem(String keyString) {
		this.keyString = keyString;
	}

	public String getKeyString() {
		return keyString;
	}

	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}
	
	/**
	 * Gives the tier as text by counting the symbols, so PRICE_RANGE_ITEM_THREE returns "3".
	 */
	public String getKeyStringLength() {
		return String.valueOf(this.keyString.length());
	}

	public static PriceRangeItem get(String keyString) {
		
		PriceRangeItem[] values = PriceRangeItem.values();
		
		for (PriceRangeItem value : values) {
			if(value.keyString.equals(keyString) ) {
				return value;
			}
		}
		
        // Reached when no symbol matched. contains compares constant names, so
        // get("PRICE_RANGE_ITEM_THREE") returns PRICE_RANGE_ITEM_THREE via valueOf, while
        // get("$$$$$") or get(null) returns PRICE_RANGE_ITEM_ONE.
        PriceRangeItem defaultUnit = null;
		if(!contains(keyString)) {
        	defaultUnit =PriceRangeItem.PRICE_RANGE_ITEM_ONE;
        } else {
        	defaultUnit = PriceRangeItem.valueOf(keyString);
        }
        return defaultUnit;
	}
	

	
	public static boolean contains(String key) {
		PriceRangeItem[] values = PriceRangeItem.values();
		boolean found = false;
		for (PriceRangeItem value : values) {
			if(value.name().equals(key)) {
				found = true;
				break;
			}
		}
		return found;
	}

}
