// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.command;

public interface CommandExecutor
{
	boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args);
}
