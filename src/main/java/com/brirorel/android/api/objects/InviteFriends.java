package com.brirorel.android.api.objects;

/**
 * Invite Friends
 */
public class InviteFriends {
}
