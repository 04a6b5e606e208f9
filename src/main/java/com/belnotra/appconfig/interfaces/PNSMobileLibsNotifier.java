package com.belnotra.appconfig.interfaces;

import org.json.JSONObject;

/**
 * Observer of AppConfiguration: told of each applied configuration and of a failed minimum
 * version check.
 */
public interface PNSMobileLibsNotifier {

	void onJSONUpdate(JSONObject updatedJSON);

	void onMinimumVersionCheckFailure();
}
