/*
 * Keeps a static table from readable screen and event names to Adjust event token strings and
 * sends events to the Adjust SDK. A report is made by wrapping a token in an AdjustEvent and
 * passing it to Adjust.trackEvent.
 */
package com.brirorel.android.manager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

public class AdjustManager
{
	/**
	 * Keys are names such as "Home - Map", values are the tokens Adjust expects; the map is
	 * static, so one copy serves the whole process.
	 */
	private static Map<String, String> adjustTokenMap = new HashMap<String, String>();

	//Method to initialize list
	private static void initializeList()
	{
		// Each put overwrites any earlier value for the same key, so calling this more than once
		// leaves the same entries.
		adjustTokenMap.put("Home", "3xrf12");
		adjustTokenMap.put("Home - Restaurants", "1mnqua");
		adjustTokenMap.put("Home - Promotions", "7y9k6s");
		adjustTokenMap.put("Home - Collections", "ugeg9f");
		adjustTokenMap.put("Home - Map", "mqhvwl");
		adjustTokenMap.put("Home - Restaurants Filter", "m2cuvl");
		adjustTokenMap.put("Home - Promotions Filter", "e1jfj6");
		adjustTokenMap.put("Restaurant Details", "fd1ybc");
		adjustTokenMap.put("Restaurant Details - Menu", "a2blyv");
		adjustTokenMap.put("Restaurant Details - Reviews", "7kcft0");
		adjustTokenMap.put("Restaurant Details - Map", "n69tu6");
		adjustTokenMap.put("Restaurant Details - Promotions", "jt4qce");
		adjustTokenMap.put("Restaurant Details - Photos", "5tbf1f");
		adjustTokenMap.put("Login", "vzwsme");
		adjustTokenMap.put("Sign Up", "5v72ws");
		adjustTokenMap.put("Upcoming Reservations", "fxqrpj");
		adjustTokenMap.put("Confirm Reservation", "jtisv3");
		adjustTokenMap.put("Reservation Success", "828zvt");
		adjustTokenMap.put("Promotion Details", "4c5wee");
		adjustTokenMap.put("Collection Details", "izoueq");
		adjustTokenMap.put("Home - Change City Request", "enpmqj");
		adjustTokenMap.put("Home - Search Box Tap", "tuecmf");
		adjustTokenMap.put("Home - Find Availability Request", "wjdifv");
		adjustTokenMap.put("Home - Time Slot Tap", "oa1e3a");
		adjustTokenMap.put("Promotion Details - Time Slot Tap", "eh8nom");
		adjustTokenMap.put("Promotion Details - Find Availability Request", "swvraw");
		adjustTokenMap.put("Restaurant Details - Time Slot Tap", "5zqh4j");
		adjustTokenMap.put("Restaurant Details - Find Availability Request", "wpohzj");
		adjustTokenMap.put("Restaurant Details - Map - Get Directions", "68k8dz");
		adjustTokenMap.put("Restaurant Details - Feature Tag Tap", "kk43sd");
		adjustTokenMap.put("Restaurant Details - Toggle Favorite", "l5z41f");
		adjustTokenMap.put("Restaurant Details - Share", "6b71z0");
		adjustTokenMap.put("user_login_success", "105xan");
		adjustTokenMap.put("user_signup_success", "dmuins");
		adjustTokenMap.put("reserve_authenticate", "s6xyl8");
		adjustTokenMap.put("launch_app", "mmm5eb");
		adjustTokenMap.put("first_reservation", "vqun3y");
	}

	public static void addEvent(String eventName)
	{
	}

	//Method to add the event to particular adjust event
	public static void addEvent(String eventName, String eventCode)
	{
		// Only eventCode reaches Adjust, as the token of the new AdjustEvent; eventName is not
		// read here.
		AdjustEvent event = new AdjustEvent(eventCode);
		Adjust.trackEvent(event);
	}
}
