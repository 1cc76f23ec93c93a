/*
 * Lua library exposing a world table with setBlock and getBlock, which write and read blocks by
 * numeric material id in the server world named world. plugin must be set before either function
 * is called.
 */
package net.valsator.plugin.apis;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;

public class WorldApi extends OneArgFunction {
	
	public static JavaPlugin plugin;
	
	public WorldApi()
	{
		LIB = this;
	}

	public static WorldApi LIB = null;
	
	@Override
	public LuaValue call(LuaValue env) 
	{
		LuaTable lib = new LuaTable(0,30);
		lib.set("setBlock", new setBlock());
		lib.set("getBlock", new getBlock());
		env.set("world", lib);
		// Registering it in package.loaded as well makes require of world return this same table.
		env.get("package").get("loaded").set("world", lib);
		return lib;
	}

	static final class setBlock extends TwoArgFunction
	{
		@Override
		public LuaValue call(LuaValue pos, LuaValue id) 
		{
			// pos is a Lua list {x, y, z}, read at indices 1 to 3. An id with no matching material
			// leaves the block unchanged.
			LuaTable mpos = pos.checktable();
			Material mat = Material.getMaterial(id.checkint());
			if(mat != null)
			{
				plugin.getServer().getWorld("world").getBlockAt(mpos.get(1).checkint(),mpos.get(2).checkint(),mpos.get(3).checkint()).setType(mat);
			}
			return null;
		}
		
	}
	
	static final class getBlock extends OneArgFunction
	{

		@Override
		public LuaValue call(LuaValue pos) 
		{
			LuaTable mpos = pos.checktable();
			int id = plugin.getServer().getWorld("world").getBlockAt(mpos.get(1).checkint(),mpos.get(2).checkint(),mpos.get(3).checkint()).getType().getId();
			return valueOf(id);
		}
		
	}
}
