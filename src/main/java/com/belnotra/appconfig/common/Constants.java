package com.belnotra.appconfig.common;

/**
 * Values set by AppConfiguration: the remote configuration URL and the redownload interval.
 */
public class Constants {

	public static String CONFIG_URL;
	public static long CONFIG_REDOWNLOAD_INTERVAL;
}
