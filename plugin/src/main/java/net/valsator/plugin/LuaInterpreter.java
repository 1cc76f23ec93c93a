/*
 * Owns the shared Lua globals, runs every script in the lua directory inside them, and calls Lua
 * callbacks for the event handler. init must run first: it builds the globals with four API
 * libraries, hands the plugin to those libraries and to LuaEventHandler, and registers the
 * listener and /li executor before any script loads. Each execute method reports a LuaError
 * according to the on-error config keys instead of passing it on.
 */
package net.valsator.plugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

import net.valsator.plugin.apis.EventApi;
import net.valsator.plugin.apis.McDataApi;
import net.valsator.plugin.apis.ServerApi;
import net.valsator.plugin.apis.WorldApi;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.mcstats.Metrics;

public class LuaInterpreter {
	
	static LuaInterpreter interpreter;
	/**
	 * Relative to the server's working directory. executeLuaFile builds the same lua/ prefix for
	 * dofile, so the two must stay in step.
	 */
	static File plugDir = new File("lua/");
	/**
	 * Indexed together with loadedfiles, where loadedfiles[i] tells whether luafiles[i] ran
	 * without a Lua error. The array starts empty so that /li list works before the first load.
	 */
	static File[] luafiles = new File[0];
	static boolean loadedfiles[];
	public static LuaPlugin parent;
	static LuaValue reader;
	
	public static LuaInterpreter getInterpreter()
	{
		return interpreter;
	}
	
	public static void init(LuaPlugin plugin)
	{
		//Metrics
		try {
		    Metrics metrics = new Metrics(plugin);
		    metrics.start();
		} catch (IOException e) {}
		
		parent = plugin;
		// Each load call runs the library's call(env), which installs its table into these
		// globals; WorldApi, for example, adds a world table.
		reader = JsePlatform.standardGlobals();
		//Load apis
		reader.load(new ServerApi());
		reader.load(new EventApi());
		reader.load(new WorldApi());
		reader.load(new McDataApi());
		//Create a config if not exist
		plugin.saveDefaultConfig();
		//Create the plugin directory
		plugDir.mkdirs();
		//Register Events
		plugin.getServer().getPluginManager().registerEvents(LuaEventHandler.getHandler(), plugin);
		plugin.getCommand("li").setExecutor(LuaEventHandler.getHandler());
		//Static Parents
		EventApi.plugin = plugin;
		ServerApi.plugin = plugin;
		WorldApi.plugin = plugin;
		McDataApi.plugin = plugin;
		LuaEventHandler.getHandler().parent = plugin;
		//Load lua plugin (if config.yml says to load at start)
		if(plugin.getConfig().getBoolean("load-at-start"))
		{
			loadPlugin();
		}
	}
	
	public static void loadPlugin()
	{
		//Forget what the files registered before they run again
		LuaEventHandler.commandName.clear();
		LuaEventHandler.commandFunc.clear();
		LuaEventHandler.eventName.clear();
		LuaEventHandler.eventFunc.clear();
		luafiles = plugDir.listFiles();
		loadedfiles = new boolean[luafiles.length];
		String list = "";
		for(int i=0;i<luafiles.length;i++)
		{
			// Directories are skipped and keep false in loadedfiles.
			if(luafiles[i].isFile())
			{
				list += "\n" + luafiles[i].getName();
				loadedfiles[i] = executeLuaFile(luafiles[i]);
			}
		}
		parent.getLogger().log(Level.INFO, "List of lua files loaded :" + list);
	}
	
	public static boolean executeLuaFile(File lua)
	{
		try
		{
			String script = "lua/" + lua.getName();
			reader.get("dofile").call(LuaValue.valueOf(script));
			return true;
		}
		catch(LuaError e)
		{
			//Write the message to the server log
			if(parent.getConfig().getBoolean("on-error.print"))
			{
				parent.getLogger().log(Level.WARNING, e.getMessage());
			}
			// The log file is opened in append mode and closed after each message, and write
			// failures are ignored.
			if(parent.getConfig().getBoolean("on-error.write-in-file"))
			{
				File lua_log = new File("lua_interpreter.log");
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(lua_log,true));
					bw.write(e.getMessage());
					bw.newLine();
					bw.close();
				} catch (IOException e1) {}
			}
			// False here marks the file as ERROR in /li list.
			return false;
		}
	}
	
	public static LuaValue executeLuaFunction(LuaValue func, LuaValue arg1, LuaValue arg2, LuaValue arg3)
	{
		try
		{
			return func.call(arg1,arg2,arg3);
		}
		catch(LuaError e)
		{
			//Write the message to the server log
			if(parent.getConfig().getBoolean("on-error.print"))
			{
				parent.getLogger().log(Level.WARNING, e.getMessage());
			}
			if(parent.getConfig().getBoolean("on-error.write-in-file"))
			{
				File lua_log = new File("lua_interpreter.log");
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(lua_log,true));
					bw.write(e.getMessage());
					bw.newLine();
					bw.close();
				} catch (IOException e1) {}
			}
			// On error the caller gets 0 rather than nil. The event handlers treat 0 as neither
			// stop (1) nor cancel (2), so later functions still run.
			return LuaValue.valueOf(0);
		}
	}
	
	/**
	 * Same error handling as the three-argument form, for callbacks that take two arguments.
	 */
	public static LuaValue executeLuaFunction(LuaValue func, LuaValue arg1, LuaValue arg2)
	{
		try
		{
			return func.call(arg1,arg2);
		}
		catch(LuaError e)
		{
			//Write the message to the server log
			if(parent.getConfig().getBoolean("on-error.print"))
			{
				parent.getLogger().log(Level.WARNING, e.getMessage());
			}
			if(parent.getConfig().getBoolean("on-error.write-in-file"))
			{
				File lua_log = new File("lua_interpreter.log");
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(lua_log,true));
					bw.write(e.getMessage());
					bw.newLine();
					bw.close();
				} catch (IOException e1) {}
			}
			return LuaValue.valueOf(0);
		}
	}
	
	/**
	 * Same error handling again, for callbacks that take one argument.
	 */
	public static LuaValue executeLuaFunction(LuaValue func, LuaValue arg1)
	{
		try
		{
			return func.call(arg1);
		}
		catch(LuaError e)
		{
			//Write the message to the server log
			if(parent.getConfig().getBoolean("on-error.print"))
			{
				parent.getLogger().log(Level.WARNING, e.getMessage());
			}
			if(parent.getConfig().getBoolean("on-error.write-in-file"))
			{
				File lua_log = new File("lua_interpreter.log");
				try {
					BufferedWriter bw = new BufferedWriter(new FileWriter(lua_log,true));
					bw.write(e.getMessage());
					bw.newLine();
					bw.close();
				} catch (IOException e1) {}
			}
			return LuaValue.valueOf(0);
		}
	}

}
