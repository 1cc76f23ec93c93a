/*
 * Builds the Lua mcdata table, mapping each Material name to its numeric id, and sets it both as a
 * global and in package.loaded, so require('mcdata') returns the same table.
 */
package net.valsator.plugin.apis;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class McDataApi extends OneArgFunction {
	
	public static JavaPlugin plugin;
	
	public McDataApi()
	{
		// LIB holds the most recently made instance.
		LIB = this;
	}

	public static McDataApi LIB = null;
	
	/**
	 * mcdata.NAME : the id of a block, for world.setBlock and world.getBlock
	 * 
	 * usage :
	 * world.setBlock({x,y,z}, mcdata.STONE);
	 */
	@Override
	public LuaValue call(LuaValue env) 
	{
		LuaTable lib = new LuaTable(0,30);
		for(Material mat : Material.values())
		{
			lib.set(mat.name(), mat.getId());
		}
		env.set("mcdata", lib);
		env.get("package").get("loaded").set("mcdata", lib);
		return lib;
	}
}
