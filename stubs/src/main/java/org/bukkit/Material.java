// Stand-in for the Bukkit API (no registry serves it): block kinds with their old numeric ids.
package org.bukkit;

public enum Material
{
	/**
	 * Eleven kinds only, unlike Bukkit's full list.
	 */
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), BEDROCK(7), WATER(8), LAVA(10), SAND(12), GLASS(20);

	private final int id;

	Material(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public static Material getMaterial(int id)
	{
		for(Material mat : values())
		{
			if(mat.id == id)
			{
				return mat;
			}
		}
		return null;
	}
}
