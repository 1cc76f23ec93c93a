// Stand-in for the Bukkit API (no registry serves it).
package org.bukkit.command;

public abstract class Command
{
}
