/*
 * Lua library table "sv" with broadcast, which sends text to every online player through the
 * plugin set by LuaInterpreter.init. call(env) installs the table globally and under
 * package.loaded.
 */
package net.valsator.plugin.apis;

import org.bukkit.plugin.java.JavaPlugin;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class ServerApi extends OneArgFunction{
	
	public static JavaPlugin plugin;
	public static ServerApi LIB = null;
	
	public ServerApi() {
		LIB = this;
    }
	
	@Override
	public LuaValue call(LuaValue env) {
		
		LuaTable sv = new LuaTable(0, 30);
		sv.set( "broadcast", new broadcast() );
		env.set("sv", sv);
        env.get("package").get("loaded").set("sv", sv );
        
        return sv;
	}
	
	/**
	 * sv.broadcast
	 * 
	 * usage :
	 * sv.broadcast("str");
	 */
	static final class broadcast extends OneArgFunction{
		@Override
		public LuaValue call(LuaValue arg) {
			// If the argument cannot convert to a Java string, a LuaError is raised back into the
			// calling script.
			String bc = arg.checkjstring();
			plugin.getServer().broadcastMessage(bc);
			return null;
		}
	}
}
