package im.mcft.McftProfiler.permissions;

import im.mcft.McftProfiler.McftProfiler;

import org.bukkit.command.CommandSender;

// Bukkit's own check, which bPermissions, GroupManager and PermissionsBukkit answer through too
public class Plugin_SuperPerms implements PermissionsHandler {
	
	public Plugin_SuperPerms(McftProfiler plugin) {
	}
	
	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}
	
	public String getRank(String name) {
		return null;
	}
}
