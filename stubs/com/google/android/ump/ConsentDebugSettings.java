// Stand-in for Google's consent service (User Messaging Platform): a debug geography for this device.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
	int geography;

	public static class Builder {
		private final ConsentDebugSettings settings = new ConsentDebugSettings();

		public Builder(Context context) {
		}

		/**
		 * The id is ignored here; the real service applies a debug geography only to listed test
		 * devices.
		 */
		public Builder addTestDeviceHashedId(String hashedId) {
			return this;
		}

		public Builder setDebugGeography(int geography) {
			settings.geography = geography;
			return this;
		}

		public ConsentDebugSettings build() {
			return settings;
		}
	}
}
