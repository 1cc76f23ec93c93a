// Stand-in for the Bukkit API (no registry serves it): a world whose blocks are AIR until set.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World
{
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public Block getBlockAt(int x, int y, int z)
	{
		String key = x + " " + y + " " + z;
		if(!blocks.containsKey(key))
		{
			blocks.put(key, new Block(new Location(x, y, z)));
		}
		return blocks.get(key);
	}
}
