// Stand-in for Google's consent service (User Messaging Platform): no server; the debug geography decides.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public class ConsentInformation {
	public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	static final String STATUS = "UMP_privacyOptions", FORM = "UMP_formRequired", CONSENTS = "IABTCF_PurposeConsents";
	final SharedPreferences preferences;

	ConsentInformation(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The real service asks a server and answers later; this stub decides from the debug geography
	 * alone and calls back before returning.
	 */
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		if (activity.getSystemService(ConnectivityManager.class).getActiveNetwork() == null) {
			failure.onConsentInfoUpdateFailure(new FormError(2, "No network connection"));
			return;
		}
		int geography = parameters.debugSettings == null ? 0 : parameters.debugSettings.geography;
		boolean required = geography == 1 || geography == 3;
		preferences.edit()
				.putInt("IABTCF_gdprApplies", geography == 1 ? 1 : 0)
				.putString(STATUS, required ? "REQUIRED" : "NOT_REQUIRED")
				.putBoolean(FORM, required && !parameters.underAgeOfConsent && !preferences.contains(CONSENTS))
				.apply();
		success.onConsentInfoUpdateSuccess();
	}

	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
		return PrivacyOptionsRequirementStatus.valueOf(preferences.getString(STATUS, "UNKNOWN"));
	}

	public void reset() {
		preferences.edit().remove(STATUS).remove(FORM).remove("IABTCF_gdprApplies").remove(CONSENTS).apply();
	}
}
