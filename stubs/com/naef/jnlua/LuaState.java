// Stand-in for the engine's Lua bridge (JNLua): one call from Lua into Java, running on LuaJ.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class LuaState {
	private final Varargs arguments;
	private final List<LuaValue> pushed = new ArrayList<>();

	private LuaState(Varargs arguments) {
		this.arguments = arguments;
	}

	/**
	 * In JNLua a Java function reads its arguments and pushes its results on one Lua stack; this
	 * stub keeps them apart and returns the last count pushed values.
	 */
	public static LuaValue toLua(JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs arguments) {
				LuaState state = new LuaState(arguments);
				int count = function.invoke(state), size = state.pushed.size();
				return LuaValue.varargsOf(state.pushed.subList(size - count, size).toArray(new LuaValue[0]));
			}
		};
	}

	public int pushModuleTable(ModuleFunction[] functions) {
		LuaTable table = new LuaTable();
		for (ModuleFunction function : functions)
			table.set(function.name, toLua(function.function));
		pushed.add(table);
		return 1;
	}

	public void pushBoolean(boolean value) {
		pushed.add(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		pushed.add(LuaValue.valueOf(value));
	}

	public boolean checkBoolean(int index) {
		return arguments.checkboolean(index);
	}

	public int checkInteger(int index) {
		return arguments.checkint(index);
	}

	public String checkString(int index) {
		return arguments.checkjstring(index);
	}

	public LuaFunction checkFunction(int index) {
		return arguments.checkfunction(index);
	}
}
