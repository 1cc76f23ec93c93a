// Stand-in for the Bukkit server, which no registry serves: the console host that loads plugins/*.jar and
// runs the console lines of the README, with only the members that the plugin calls.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * In this stub Server is a class with a public constructor, while Bukkit's Server is an interface
 * that the server software implements.
 */
public class Server
{
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final World world = new World();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final CommandSender console = new Console("CONSOLE");

	public Server(PrintStream out)
	{
		this.out = out;
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server(System.out);
		File[] jars = new File("plugins").listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".jar");
			}
		});
		for(File jar : jars == null ? new File[0] : jars)
		{
			server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine())
		{
			try {
				server.dispatch(line);
			} catch (RuntimeException e) {
				server.print("Error: " + e);
			}
		}
		for(JavaPlugin plugin : server.plugins)
		{
			plugin.onDisable();
		}
	}

	//Loads the plugin whose plugin.yml the loader holds, and enables it
	public JavaPlugin enable(ClassLoader loader) throws Exception
	{
		JavaPlugin plugin = JavaPlugin.load(this, loader);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	//One console line: join NAME, quit NAME, chat NAME TEXT, break NAME X Y Z, or a console command
	public void dispatch(String line)
	{
		String[] words = line.split(" ", 3);
		if(words[0].equals("join"))
		{
			players.put(words[1], new OnlinePlayer(words[1]));
			pluginManager.callEvent(new PlayerJoinEvent(online(words[1])));
		}
		else if(words[0].equals("quit"))
		{
			pluginManager.callEvent(new PlayerQuitEvent(online(words[1])));
			players.remove(words[1]);
		}
		else if(words[0].equals("chat") && words[2].startsWith("/"))
		{
			pluginManager.callEvent(new PlayerCommandPreprocessEvent(online(words[1]), words[2]));
			command(online(words[1]), words[2].substring(1));
		}
		else if(words[0].equals("chat"))
		{
			broadcastMessage("<" + online(words[1]).getName() + "> " + words[2]);
		}
		else if(words[0].equals("break"))
		{
			String[] xyz = words[2].split(" ");
			Block block = world.getBlockAt(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
			BlockBreakEvent event = new BlockBreakEvent(block, online(words[1]));
			pluginManager.callEvent(event);
			if(!event.isCancelled())
			{
				block.setType(Material.AIR);
			}
			print(event.isCancelled() ? "Break cancelled, the block stays " + block.getType() : words[1] + " broke the block");
		}
		else
		{
			command(console, line);
		}
	}

	private Player online(String name)
	{
		if(!players.containsKey(name))
		{
			throw new IllegalArgumentException(name + " is not online");
		}
		return players.get(name);
	}

	private void command(CommandSender sender, String text)
	{
		String[] words = text.split(" ");
		for(JavaPlugin plugin : plugins)
		{
			PluginCommand command = plugin.getCommand(words[0]);
			if(command != null)
			{
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	//Prints a line on the console, without its colour codes
	public void print(String text)
	{
		out.println(text.replaceAll("§.", ""));
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public World getWorld(String name)
	{
		// Only the name world is known in this stub, while Bukkit looks the name up among all
		// loaded worlds and gives null when none matches.
		return name.equals("world") ? world : null;
	}

	public void broadcastMessage(String message)
	{
		// Returns nothing in this stub, while Bukkit's broadcastMessage returns how many received
		// the message.
		for(Player player : players.values())
		{
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	private class Console implements CommandSender
	{
		private final String name;

		Console(String name)
		{
			this.name = name;
		}

		public void sendMessage(String message)
		{
			print(message);
		}

		public String getName()
		{
			return name;
		}
	}

	private class OnlinePlayer extends Console implements Player
	{
		OnlinePlayer(String name)
		{
			super(name);
		}

		public void sendMessage(String message)
		{
			print("[" + getName() + "] " + message);
		}
	}
}
