/*
 * Pairs each reservation status with a lowercase key string and a color resource id for display.
 * WAITING_LIST and PENDING share status_pending, while HONORED, DEPARTED and DEFAULT use the
 * platform transparent color. get turns a key back into a constant and falls back to DEFAULT.
 */
package com.brirorel.android.objects.enumClass;

import com.brirorel.android.R;

public enum StatusNameReservation {
	
	
	CANCELLED("cancelled",R.color.status_cancelled),
	CONFIRMED("confirmed",R.color.status_confirmed),
	WAITING_LIST("waiting_list",R.color.status_pending),
	PENDING("pending",R.color.status_pending),
	NO_SHOW("no_show",R.color.status_no_show),
	HONORED("honored",android.R.color.transparent),
	DEPARTED("departed",android.R.color.transparent),
	DEFAULT("default",android.R.color.transparent)
	;

	private int keyColor;
	
	private String keyString;
	
	StatusNameReservation(String strValue,int intColor) {
		this.keyString = strValue;
		this.keyColor = intColor;
	}
	
	public int getKeyColor() {
		return this.keyColor;
	}
	
	public String getKeyString() {
		return this.keyString;
	}

	public static StatusNameReservation get(String keyString) {
		
		StatusNameReservation[] values = StatusNameReservation.values();
		
		for (StatusNameReservation value : values) {
			if(value.keyString.equals(keyString) ) {
				return value;
			}
		}
		
        // Reached when no lowercase key matched. contains checks constant names, so get("NO_SHOW")
        // still returns NO_SHOW through valueOf, while get("unknown") or get(null) returns DEFAULT
        // with a transparent color.
        StatusNameReservation defaultUnit = null;
		if(!contains(keyString)) {
        	defaultUnit =StatusNameReservation.DEFAULT;
        } else {
        	defaultUnit = StatusNameReservation.valueOf(keyString);
        }
        return defaultUnit;
	}

	public static boolean contains(String key) {
		StatusNameReservation[] values = StatusNameReservation.values();
		boolean found = false;
		for (StatusNameReservation value : values) {
			if(value.name().equals(key)) {
				found = true;
				break;
			}
		}
		return found;
	}
	

}
