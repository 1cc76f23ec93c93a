// Stand-in for the MCStats client, whose statistics service can't be had here: it sends nothing.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics
{
	public Metrics(JavaPlugin plugin) throws IOException
	{
	}

	/**
	 * Unlike the real client, this schedules no reporting task.
	 */
	public void start()
	{
	}
}
