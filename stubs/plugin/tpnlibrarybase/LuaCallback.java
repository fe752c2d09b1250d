// Stand-in for the shared plugin library's Lua callback, which the engine's app holds.
package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;

import java.util.Arrays;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class LuaCallback {
	private final LuaFunction function;

	private LuaCallback(LuaFunction function) {
		this.function = function;
	}

	public static LuaCallback fromLua(LuaState L, int index) {
		return new LuaCallback(L.checkFunction(index));
	}

	public void invokeWithDirectly(Object... args) {
		function.invoke(LuaValue.varargsOf(Arrays.stream(args).map(CoerceJavaToLua::coerce).toArray(LuaValue[]::new)));
	}
}
