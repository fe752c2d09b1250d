// Stand-in for Google's consent service (User Messaging Platform): forms are answered at once, not drawn.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserMessagingPlatform {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context);
	}

	/**
	 * Where the real call waits for the user's choices, this stub writes a fixed purpose-consent
	 * string without asking anyone.
	 */
	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		SharedPreferences preferences = getConsentInformation(activity).preferences;
		if (preferences.getBoolean(ConsentInformation.FORM, false)) {
			if (activity.isFinishing()) {
				listener.onConsentFormDismissed(new FormError(1, "Activity is finishing"));
				return;
			}
			preferences.edit().putBoolean(ConsentInformation.FORM, false).putString(ConsentInformation.CONSENTS, "1111111111").apply();
		}
		listener.onConsentFormDismissed(null);
	}

	public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
		if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
			Log.d("UserMessagingPlatform", "Privacy options form shown");
			listener.onConsentFormDismissed(null);
		} else
			listener.onConsentFormDismissed(new FormError(3, "Privacy options not required"));
	}
}
