/*
 * Holds app-wide switches: three Boolean constants fixed at false, and two plain booleans that can
 * be changed at runtime.
 */
package com.pelvaro.smokepay.config;

public class AppFlags {

	public final static Boolean testMode = false;

	public final static Boolean debugLog = false;

	public final static Boolean mockEnabled = false;

	public static boolean forceUpdate = false;

	public static boolean showWelcome = true;

}
