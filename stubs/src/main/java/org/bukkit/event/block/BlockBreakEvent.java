// Stand-in for the Bukkit API (no registry serves it): a player breaks a block, unless it is cancelled.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class BlockBreakEvent extends PlayerEvent
{
	private final Block block;
	private boolean cancelled;

	public BlockBreakEvent(Block block, Player player)
	{
		super(player);
		this.block = block;
	}

	public Block getBlock()
	{
		return block;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancel)
	{
		cancelled = cancel;
	}
}
