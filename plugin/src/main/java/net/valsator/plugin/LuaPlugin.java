/*
 * On enable, passes this plugin to LuaInterpreter.init and does nothing else itself.
 */
package net.valsator.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class LuaPlugin extends JavaPlugin {
	
	@Override
	public void onEnable()
	{
		LuaInterpreter.init(this);
	}
}
