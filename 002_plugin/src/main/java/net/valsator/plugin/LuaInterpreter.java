/*
 * Builds one shared Lua global environment holding the sv and event libraries, wires the shared
 * LuaEventHandler into the server, and runs each file in the lua folder. init must run first,
 * because it sets parent and reader, which loadPlugin and executeLuaFile use. All scripts share
 * one environment, so globals defined by one script are visible to scripts run later.
 */
package net.valsator.plugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

import net.valsator.plugin.apis.EventApi;
import net.valsator.plugin.apis.ServerApi;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaInterpreter {

	static LuaInterpreter interpreter;
	/**
	 * Lua plugin config
	 */

	static File plugDir = new File("lua/");
	static File[] luafiles;

	public static LuaPlugin parent;

	public static LuaInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * Lua tools
	 */
	static LuaValue reader;

	/**
	 * Initializing
	 * 
	 * @param p
	 */
	public static void init(LuaPlugin p) {
		parent = p;
		// The standard globals provide dofile, which executeLuaFile relies on.
		reader = JsePlatform.standardGlobals();

		// Loading each library invokes its call(env), which installs sv and event before any
		// script runs.
		reader.load(new ServerApi());
		reader.load(new EventApi());

		parent.saveDefaultConfig();
		plugDir.mkdirs();

		parent.getServer().getPluginManager().registerEvents(LuaEventHandler.getHandler(), p);
		parent.getCommand("li").setExecutor(LuaEventHandler.getHandler());
		// broadcast reads this static field to reach the server.
		ServerApi.plugin = p;

		if (parent.getConfig().getBoolean("load-at-start"))
			loadPlugin();
	}

	public static void loadPlugin() {
		// Java does not guarantee the order of listFiles, so scripts run in whatever order the
		// file system returns; subdirectories are skipped.
		luafiles = plugDir.listFiles();
		String list = "";
		for (int i = 0; i < luafiles.length; i++) {
			if (luafiles[i].isFile()) {
				list += "\n" + luafiles[i].getName();
				executeLuaFile(luafiles[i]);
			}
		}
		parent.getLogger().log(Level.INFO, "Lua files loaded :" + list);
	}

	public static void executeLuaFile(File lua) {
		try {
			// The path is relative to the working directory, matching plugDir.
			String script = "lua/" + lua.getName();
			reader.get("dofile").call(LuaValue.valueOf(script));
		} catch (LuaError e) {
			if (parent.getConfig().getBoolean("on-error.print")) {
				parent.getLogger().log(Level.WARNING, e.getMessage());
			}
			if (parent.getConfig().getBoolean("on-error.write-in-file")) {
				File lua_log = new File("lua_interpreter.log");
				try {
					// Opening with true appends each error as a new line instead of replacing the
					// file.
					BufferedWriter bw = new BufferedWriter(new FileWriter(lua_log, true));
					bw.write(e.getMessage());
					bw.newLine();
					bw.close();
				} catch (IOException e1) {
				}
			}
		}
	}

}
