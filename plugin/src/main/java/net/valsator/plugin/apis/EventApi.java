/*
 * Lua library table "event", whose addCommand and addHook each store a name and a Lua function in
 * LuaEventHandler's parallel lists. call(env) installs the table as a global and under
 * package.loaded, so require("event") returns the same table.
 */
package net.valsator.plugin.apis;

import net.valsator.plugin.LuaEventHandler;

import org.bukkit.plugin.java.JavaPlugin;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;

public class EventApi extends OneArgFunction{

	public static JavaPlugin plugin;
	public static EventApi LIB = null;
	
	public EventApi() {
		LIB = this;
    }
	
	@Override
	public LuaValue call(LuaValue env) {
		
		LuaTable lib = new LuaTable(0, 30);
		lib.set( "addCommand", new addCommand() );
		lib.set( "addHook", new addHook() );
		env.set("event", lib);
        env.get("package").get("loaded").set("event", lib );
        
        return lib;
	}
	
	static final class addCommand extends TwoArgFunction{
		@Override
		public LuaValue call(LuaValue cmd, LuaValue callback){
			// Both checks raise LuaError before anything is added, which keeps the two lists the
			// same length.
			String command = cmd.checkjstring();
			LuaValue func = callback.checkfunction();
			LuaEventHandler.commandName.add(command);
			LuaEventHandler.commandFunc.add(func);
			return null;
		}
	}
	
	/**
	 * event.addHook
	 */
	
	static final class addHook extends TwoArgFunction{
		@Override
		public LuaValue call(LuaValue cmd, LuaValue callback){
			String command = cmd.checkjstring();
			LuaValue func = callback.checkfunction();
			// Names are matched case-insensitively against "onPlayerJoin" and "onPlayerLeft"; any
			// other name is stored but never called.
			LuaEventHandler.eventName.add(command);
			LuaEventHandler.eventFunc.add(func);
			return null;
		}
	}
	
	
}
