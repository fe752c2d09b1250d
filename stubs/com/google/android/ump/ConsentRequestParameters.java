// Stand-in for Google's consent service (User Messaging Platform): what a consent update asks with.
package com.google.android.ump;

public class ConsentRequestParameters {
	boolean underAgeOfConsent;
	ConsentDebugSettings debugSettings;

	public static class Builder {
		private final ConsentRequestParameters parameters = new ConsentRequestParameters();

		public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
			parameters.underAgeOfConsent = underAgeOfConsent;
			return this;
		}

		public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
			parameters.debugSettings = debugSettings;
			return this;
		}

		public ConsentRequestParameters build() {
			return parameters;
		}
	}
}
