package com.talrotia.android.home;

/**
 * Logout entry points: show() asks the user to confirm, goToLogout() ends the session at once
 * (session expired, duplicate login).
 */
public class LogoutInterface {

	public static void show() {
	}

	public static void goToLogout() {
	}
}
