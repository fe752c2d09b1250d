// Stand-in for the shared plugin library's environment, which the engine's app holds.
package br.com.tapps.tpnlibrary;

import android.app.Activity;
import android.content.Context;

public class TPNEnvironment {
	private static TPNActivity activity;

	public static class TPNActivity extends Activity {
		public Context getAppContext() {
			return getApplicationContext();
		}
	}

	public static TPNActivity getActivity() {
		return activity;
	}

	public static void setActivity(TPNActivity activity) {
		TPNEnvironment.activity = activity;
	}

	public static void runOnUiThread(Runnable action) {
		activity.runOnUiThread(action);
	}
}
