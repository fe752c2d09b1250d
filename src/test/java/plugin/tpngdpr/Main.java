// The host's part: starts the activity and runs a Lua file that can require the plugin, as the engine does.
package plugin.tpngdpr;

import android.provider.Settings;

import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Main {
	/**
	 * Each call builds a new activity and new globals, so a later require loads the plugin again.
	 */
	public static Globals start() {
		TPNEnvironment.TPNActivity activity = Robolectric.buildActivity(TPNEnvironment.TPNActivity.class).setup().get();
		// A fixed ANDROID_ID gives every run the same device id for code that reads it.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c3d1e4a6079");
		// The activity is set before any Lua runs, since the plugin and the tests reach it through
		// TPNEnvironment.getActivity.
		TPNEnvironment.setActivity(activity);
		Globals globals = JsePlatform.standardGlobals();
		// Registering in package.preload makes require 'plugin.tpngdpr' call LuaLoader through the
		// bridge.
		globals.get("package").get("preload").set("plugin.tpngdpr", LuaState.toLua(new LuaLoader()));
		return globals;
	}

	@Test
	public void main() {
		Globals globals = start();
		ShadowLog.stream = System.out;
		// The script path comes from the "script" system property, with example/main.lua as the
		// fallback.
		globals.get("dofile").call(System.getProperty("script", "example/main.lua"));
	}
}
