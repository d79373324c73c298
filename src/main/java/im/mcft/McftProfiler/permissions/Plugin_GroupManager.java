/*
 * Keeps Plugin_SuperPerms' Bukkit permission check and its null rank, adding nothing.
 */
package im.mcft.McftProfiler.permissions;

import im.mcft.McftProfiler.McftProfiler;

public class Plugin_GroupManager extends Plugin_SuperPerms {
	
	public Plugin_GroupManager(McftProfiler plugin) {
		super(plugin);
	}
}
