/*
 * Routes the "li" command and player join and quit events to Lua functions that scripts registered
 * through the event library. Registrations live in two pairs of parallel static lists, with a name
 * and its function at the same index. EventApi fills these lists, and this class reads them. Names
 * are compared case-insensitively, in registration order.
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
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.luaj.vm2.LuaValue;

public class LuaEventHandler implements Listener, CommandExecutor {

	/**
	 * Created when the class loads; LuaInterpreter registers this same object as both the event
	 * listener and the "li" executor.
	 */
	private static LuaEventHandler handler = new LuaEventHandler();

	public JavaPlugin parent;

	public static LuaEventHandler getHandler() {
		return handler;
	}

	/**
	 * COMMAND LISTENER
	 */
	public static ArrayList<String> commandName = new ArrayList<String>();
	/**
	 * commandFunc.get(i) is the callback for commandName.get(i), so both lists must grow together;
	 * EventApi adds to both in one call.
	 */
	public static ArrayList<LuaValue> commandFunc = new ArrayList<LuaValue>();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Only "li" with at least one argument is dispatched. A bare "li" returns true, so no
		// usage text is shown, and any other label returns false.
		if (commandLabel.equalsIgnoreCase("li") & args.length >= 1) {
			if (!args[0].equalsIgnoreCase("reload")) {
				if (args[0].equalsIgnoreCase("help")) {
					parent.getLogger().log(Level.INFO, "No help command at the moment !");
					if (sender instanceof Player)
						sender.sendMessage("§cNo help command at the moment !");
					return true;
				}
				// The first registered match wins. For example, "/li warp a b" with "warp"
				// registered calls its function with (sender name, "warp", {"a","b"}). Unknown
				// subcommands still return true.
				for (int i = 0; i < commandName.size(); i++) {
					if (args[0].equalsIgnoreCase(commandName.get(i))) {
						// args[0] is the subcommand itself, so only the remaining arguments are
						// passed; the array is empty when just the name was given.
						LuaValue args2[] = new LuaValue[args.length - 1];
						for (int j = 0; j < args2.length; j++) {
							args2[j] = LuaValue.valueOf(args[j + 1]);
						}
						commandFunc.get(i).call(LuaValue.valueOf(sender.getName()), LuaValue.valueOf(commandName.get(i)),
								LuaValue.listOf(args2));
						return true;
					}
				}
				return true;
			} else {
				parent.getLogger().log(Level.INFO, "Reloading...");
				if (sender instanceof Player)
					sender.sendMessage("§cReloading LuaInterpreter...");
				// Runs each script file in the folder again through LuaInterpreter.
				LuaInterpreter.loadPlugin();
				parent.getLogger().log(Level.INFO, "Reload finished !");
				if (sender instanceof Player)
					sender.sendMessage("§cReload finished !");
			}
			return true;
		} else if (commandLabel.equalsIgnoreCase("li")) {
			return true;
		}
		return false;
	}

	/**
	 * EVENT LISTENER
	 */

	public static ArrayList<String> eventName = new ArrayList<String>();
	public static ArrayList<LuaValue> eventFunc = new ArrayList<LuaValue>();

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		String eN = "onPlayerJoin";
		// Unlike commands, every hook whose name matches is called, each with the joining player's
		// name.
		for (int i = 0; i < eventName.size(); i++) {
			if (eventName.get(i).equalsIgnoreCase(eN)) {
				eventFunc.get(i).call(LuaValue.valueOf(e.getPlayer().getName()));
			}
		}
	}

	@EventHandler
	public void onPlayerLeft(PlayerQuitEvent e) {
		// Hooks registered under "onPlayerLeft" fire when a player quits.
		String eN = "onPlayerLeft";
		for (int i = 0; i < eventName.size(); i++) {
			if (eventName.get(i).equalsIgnoreCase(eN)) {
				eventFunc.get(i).call(LuaValue.valueOf(e.getPlayer().getName()));
			}
		}
	}

}
