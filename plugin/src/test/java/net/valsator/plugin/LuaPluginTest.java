/*
 * Each test writes Lua files under lua/, enables the plugin on a Server that prints into out, then
 * types console lines and checks the text or files produced. clean runs before every test, so no
 * script, config or log from an earlier test is seen. run resets out first, so it returns only
 * what its own lines printed, while start returns everything printed since the buffer was made.
 */
package net.valsator.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

//Each test enables the plugin through the stand-in host, in target/server, and types console lines
public class LuaPluginTest {
	
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Server server = new Server(new PrintStream(out, true));
	
	@Before
	public void clean() throws IOException
	{
		for(String dir : new String[] {"lua", "plugins/LuaInterpreter"})
		{
			File[] files = new File(dir).listFiles();
			// listFiles gives null for a missing folder, so an empty array is looped instead.
			for(File file : files == null ? new File[0] : files)
			{
				file.delete();
			}
		}
		new File("lua_interpreter.log").delete();
	}
	
	private void write(String file, String text) throws IOException
	{
		new File(file).getParentFile().mkdirs();
		Files.write(new File(file).toPath(), text.getBytes("UTF-8"));
	}
	
	private String start(String lua) throws Exception
	{
		write("lua/a.lua", lua);
		// The test's class loader holds plugin.yml and the plugin classes, so the host reads them
		// from the test class path.
		server.enable(getClass().getClassLoader());
		return out.toString();
	}
	
	private String run(String... lines)
	{
		out.reset();
		for(String line : lines)
		{
			server.dispatch(line);
		}
		return out.toString();
	}
	
	@Test
	public void startSavesConfigAndRunsEveryFile() throws Exception
	{
		assertTrue(start("sv.broadcast('started')").contains("started"));
		assertTrue(new File("plugins/LuaInterpreter/config.yml").isFile());
	}
	
	@Test
	public void listShowsOkAndErrorAndABrokenFileIsPrinted() throws Exception
	{
		write("lua/b.lua", "this is not lua");
		assertTrue(start("").contains("[WARNING] [LuaInterpreter] lua/b.lua:1"));
		String list = run("li list");
		assertTrue(list.contains("a.lua - OK") && list.contains("b.lua - ERROR"));
		assertFalse(new File("lua_interpreter.log").exists());
	}
	
	@Test
	public void listBeforeAnyLoadIsEmpty() throws Exception
	{
		//The plugin's classes loaded anew, as on a server that has just started
		ClassLoader fresh = new URLClassLoader(new URL[] {new File("../classes/").toURI().toURL()}, getClass().getClassLoader())
		{
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				// A class that is already defined is returned, since defining it twice throws a
				// LinkageError.
				Class<?> loaded = findLoadedClass(name);
				// Bukkit and luaj classes come from the parent, so JavaPlugin is the same class
				// the host casts to.
				return loaded != null ? loaded : name.startsWith("net.valsator.") ? findClass(name) : super.loadClass(name, resolve);
			}
		};
		write("plugins/LuaInterpreter/config.yml", "load-at-start: false\n");
		write("lua/a.lua", "");
		server.enable(fresh);
		assertFalse(run("li list").contains("a.lua"));
	}
	
	@Test
	public void helpAndBareLiShowTheHelp() throws Exception
	{
		start("");
		assertTrue(run("li help").contains("/li list - List all lua files"));
		assertEquals(run("li help"), run("li"));
	}
	
	@Test
	public void reloadRunsHooksOnceAndTakesTheEditedCommand() throws Exception
	{
		start("event.addHook('onPlayerJoin', function(n) sv.broadcast('hook') end)\n"
				+ "event.addCommand('say', function() sv.broadcast('old') end)");
		write("lua/a.lua", "event.addHook('onPlayerJoin', function(n) sv.broadcast('hook') end)\n"
				+ "event.addCommand('say', function() sv.broadcast('new') end)");
		run("li reload");
		// The hook broadcasts to Alex and to the console; dropping Alex's copy leaves exactly one
		// console line, which fails if reload had added the hook a second time.
		assertEquals("hook\n", run("join Alex").replace("[Alex] hook\n", ""));
		assertTrue(run("li say").contains("new"));
	}
	
	@Test
	public void luaCommandsFromTheConsoleAndAPlayer() throws Exception
	{
		start("event.addCommand('greet', function(name, cmd, args) sv.broadcast(name .. ' ' .. cmd .. ' ' .. args[1]) end)");
		assertTrue(run("li greet x").contains("CONSOLE greet x"));
		run("join Alex");
		assertTrue(run("chat Alex /greet y").contains("[Alex] Alex greet y"));
		assertTrue(run("chat Alex /li greet z").contains("Alex greet z"));
	}
	
	@Test
	public void joinAndQuitHooksBroadcastToEveryone() throws Exception
	{
		start("event.addHook('onPlayerJoin', function(n) sv.broadcast('hi ' .. n) end)\n"
				+ "event.addHook('onPlayerLeft', function(n) sv.broadcast('bye ' .. n) end)");
		run("join Alex");
		// The joining player is already in the player map when the hook runs, so players get the
		// message in join order, then the console does.
		assertEquals("[Alex] hi Bob\n[Bob] hi Bob\nhi Bob\n", run("join Bob"));
		assertTrue(run("quit Alex").contains("[Bob] bye Alex"));
	}
	
	@Test
	public void blockHookCancelsOnTwoAndStopsOnOne() throws Exception
	{
		// The first hook returns 2 at x = 1 and 1 otherwise: breaking 1 0 0 prints Alex100, still
		// runs the second hook and cancels the break, so the stone stays; breaking 2 0 0 skips the
		// second hook and the block becomes air.
		start("world.setBlock({1,0,0}, mcdata.STONE) world.setBlock({2,0,0}, mcdata.STONE)\n"
				+ "event.addHook('onBlockBreak', function(n, p) sv.broadcast(n .. p[1] .. p[2] .. p[3]) return p[1] == 1 and 2 or 1 end)\n"
				+ "event.addHook('onBlockBreak', function() sv.broadcast('second') end)");
		run("join Alex");
		String cancelled = run("break Alex 1 0 0");
		assertTrue(cancelled.contains("Alex100") && cancelled.contains("second"));
		assertEquals(Material.STONE, server.getWorld("world").getBlockAt(1, 0, 0).getType());
		assertFalse(run("break Alex 2 0 0").contains("second"));
		assertEquals(Material.AIR, server.getWorld("world").getBlockAt(2, 0, 0).getType());
	}
	
	@Test
	public void setAndGetBlockWithMcdataIgnoringAnUnknownId() throws Exception
	{
		start("event.addCommand('set', function(n, c, args) world.setBlock({1,2,3}, tonumber(args[1])) "
				+ "sv.broadcast('id ' .. world.getBlock({1,2,3})) end)");
		// DIRT has id 3; 9999 matches no Material, so the block stays dirt and getBlock still
		// gives 3.
		assertTrue(run("li set " + Material.DIRT.getId()).contains("id 3"));
		assertTrue(run("li set 9999").contains("id 3"));
	}
	
	@Test
	public void luaErrorsGoInTheLogFileWhenConfiguredAndTheServerGoesOn() throws Exception
	{
		// With printing off and file logging on, b.lua's parse error, the failing command and the
		// failing hook all go to the log, and ok still runs.
		write("plugins/LuaInterpreter/config.yml", "load-at-start: true\non-error:\n  print: false\n  write-in-file: true\n");
		write("lua/b.lua", "this is not lua");
		start("event.addCommand('fail', function() error('boom') end)\n"
				+ "event.addHook('onPlayerJoin', function() error('hookfail') end)\n"
				+ "event.addCommand('ok', function() sv.broadcast('still here') end)");
		String output = run("li fail", "join Alex", "li ok");
		assertFalse(output.contains("WARNING"));
		assertTrue(output.contains("still here"));
		String log = new String(Files.readAllBytes(new File("lua_interpreter.log").toPath()), "UTF-8");
		assertTrue(log.contains("b.lua:1") && log.contains("boom") && log.contains("hookfail"));
	}
}
