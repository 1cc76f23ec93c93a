/*
 * Routes player commands and server events to Lua functions that scripts registered by name. The
 * /li command handles reload, help and list itself and forwards any other first argument to
 * doLuaCommand, while onPreprocess forwards every player command as well. Registrations sit in
 * static parallel lists matched by index, which LuaInterpreter.loadPlugin clears before the
 * scripts run again. Each event handler walks the event lists in order, and a Lua return of 1
 * stops the walk.
 */
package net.valsator.plugin;

import java.util.ArrayList;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.luaj.vm2.LuaValue;

public class LuaEventHandler implements Listener, CommandExecutor{
	
	/**
	 * LuaInterpreter.init registers this single shared object as both the event listener and the
	 * /li executor, and sets its parent.
	 */
	private static LuaEventHandler handler = new LuaEventHandler();
	
	public static LuaEventHandler getHandler()
	{
		return handler;
	}
	
	/**
	 * Parallel with commandFunc: the function at index i answers the command name at index i,
	 * matched ignoring case.
	 */
	public static ArrayList<String> commandName = new ArrayList<String>();
	public static ArrayList<LuaValue> commandFunc = new ArrayList<LuaValue>();
	/**
	 * Set by LuaInterpreter.init; onCommand uses it for logging and to reach the /li command, so
	 * it must be set before any command arrives.
	 */
	public LuaPlugin parent;

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) 
	{
		//li
		if(commandLabel.equalsIgnoreCase("li") & args.length >= 1)
		{
			//li reload
			if(args[0].equalsIgnoreCase("reload"))
			{
				parent.getLogger().log(Level.INFO, "Reloading...");
				if(sender instanceof Player)
				{
					sender.sendMessage("§cReloading LuaInterpreter...");
				}
				
				//Interpreter
				LuaInterpreter.loadPlugin();
				
				parent.getLogger().log(Level.INFO, "Reload finished !");
				if(sender instanceof Player)
				{
					sender.sendMessage("§cReload finished !");
				}
				return true;
			}
			
			//li help
			else if(args[0].equalsIgnoreCase("help"))
			{
				sender.sendMessage("§a----------------------");
				sender.sendMessage("§aLuaInterpreter Help");
				sender.sendMessage("§a----------------------");
				sender.sendMessage("§a/li list - List all lua files loaded by the plugin");
				return true;
			}

			//li list
			else if(args[0].equalsIgnoreCase("list"))
			{
				sender.sendMessage("§a----------------------");
				sender.sendMessage("§aLuaInterpreter Files status");
				sender.sendMessage("§a----------------------");
				// Before the first load luafiles is empty, so only the header is sent. Directories
				// were never run and show as ERROR, like files that raised a Lua error.
				for(int i=0;i<LuaInterpreter.luafiles.length;i++)
				{
					if(LuaInterpreter.loadedfiles[i])
					{
						sender.sendMessage(LuaInterpreter.luafiles[i].getName() + " - " + "§a" + "OK");
					}
					else
					{
						sender.sendMessage(LuaInterpreter.luafiles[i].getName() + " - " + "§c" + "ERROR");
					}
				}
				return true;
			}
			
			//Otherwise the first argument is treated as a lua command
			String[] as = new String[args.length-1];
			// Drops the first argument, which becomes the Lua command name: /li greet a b calls
			// greet with the list a, b.
			for(int i=0;i<as.length;i++)
			{
				as[i] = args[i+1];
			}
			doLuaCommand(sender,args[0],as);
			return false;
		}
		
		//No argument or not good argument
		else if(commandLabel.equalsIgnoreCase("li"))
		{
			//li help
			String[] arg = new String[1];
			arg[0] = "help";
			// Re-dispatches as /li help through the registered command, which comes back to this
			// executor because init set it as the executor.
			parent.getCommand("li").execute(sender, commandLabel, arg);
			return true;
		}
		return false;
	}
	
	@EventHandler
	public void onPreprocess(PlayerCommandPreprocessEvent event)
	{
		Player ply = event.getPlayer();
		// The first word after the slash is the label, and the arguments are the text after the
		// label and one space. For /spawn a b, length is 2+5=7 and substring(7) is "a b", giving a
		// and b. For a bare /spawn, length is clamped to 6, and splitting the empty rest yields
		// one empty argument.
		String[] datas = event.getMessage().substring(1).split(" ");
		if(datas.length >= 1)
		{
			String cmdLabel = datas[0];
			int length = 2 + cmdLabel.length();
			if(length > event.getMessage().length())
			{
				length = event.getMessage().length();
			}
			String[] cmdArgs = event.getMessage().substring(length).split(" ");
			doLuaCommand(ply, cmdLabel, cmdArgs);
		}
	}
	
	public boolean doLuaCommand(CommandSender sender,String commandLabel, String[] args)
	{
		// Only the first registration whose name matches is called. It receives the sender's name,
		// the registered name and the arguments as a Lua list; the method returns whether any name
		// matched.
		for(int i=0;i<commandName.size();i++)
		{
			if(commandLabel.equalsIgnoreCase(commandName.get(i)))
			{
				LuaValue as[] = new LuaValue[args.length];
				for(int j=0;j<args.length;j++)
				{
					as[j] = LuaValue.valueOf(args[j]);
				}
				LuaInterpreter.executeLuaFunction(commandFunc.get(i), LuaValue.valueOf(sender.getName()), LuaValue.valueOf(commandName.get(i)), 
						LuaValue.listOf(as));
				return true;
			}
		}
		return false;
		
	}
	
	public static ArrayList<String> eventName = new ArrayList<String>();
	public static ArrayList<LuaValue> eventFunc = new ArrayList<LuaValue>();
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		//onPlayerJoin
		String eN = "onPlayerJoin";
		// Functions registered for this event run in registration order until one returns 1. A nil
		// or any other integer lets the next one run, and a failed call gives 0 through
		// executeLuaFunction.
		for(int i=0;i<eventName.size();i++)
		{
			if(eventName.get(i).equalsIgnoreCase(eN))
			{
				LuaValue retour = LuaInterpreter.executeLuaFunction(eventFunc.get(i), LuaValue.valueOf(e.getPlayer().getName()));
				if(!retour.isnil())
				{
					int retour2 = retour.checkint();
					if(retour2 == 1)
					{
						return;
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerLeft(PlayerQuitEvent e)
	{
		//onPlayerLeft
		String eN = "onPlayerLeft";
		for(int i=0;i<eventName.size();i++)
		{
			if(eventName.get(i).equalsIgnoreCase(eN))
			{
				LuaValue retour = LuaInterpreter.executeLuaFunction(eventFunc.get(i), LuaValue.valueOf(e.getPlayer().getName()));
				if(!retour.isnil())
				{
					int retour2 = retour.checkint();
					if(retour2 == 1)
					{
						return;
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e)
	{
		//on Block Break
		String eN = "onBlockBreak";
		// Built once for all registered functions and passed as a list of three integers x, y, z.
		LuaValue[] pos = new LuaValue[3];
		pos[0] = LuaValue.valueOf(e.getBlock().getLocation().getBlockX());
		pos[1] = LuaValue.valueOf(e.getBlock().getLocation().getBlockY());
		pos[2] = LuaValue.valueOf(e.getBlock().getLocation().getBlockZ());
		for(int i=0;i<eventName.size();i++)
		{
			if(eventName.get(i).equalsIgnoreCase(eN))
			{
				LuaValue retour = LuaInterpreter.executeLuaFunction(eventFunc.get(i), LuaValue.valueOf(e.getPlayer().getName()),
						LuaValue.listOf(pos));
				if(!retour.isnil())
				{
					int retour2 = retour.checkint();
					if(retour2 == 1)
					{
						return;
					}
					// A return of 2 cancels the break but, unlike 1, still lets later functions
					// run.
					if(retour2 == 2)
					{
						e.setCancelled(true);
					}
				}
			}
		}
	}

}
