/*
 * Answers permission checks through PermissionsEx for players and through Bukkit's own check for
 * the console or other senders. It gives the user's first group name as the rank.
 */
package im.mcft.McftProfiler.permissions;

import im.mcft.McftProfiler.McftProfiler;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Plugin_PermissionsEx implements PermissionsHandler {
	
	public Plugin_PermissionsEx(McftProfiler plugin) {
	}
	
	public boolean has(CommandSender sender, String permission) {
		if (sender instanceof Player)
			return PermissionsEx.getPermissionManager().has((Player) sender, permission);
		
		return sender.hasPermission(permission);
	}
	
	// the user's first group
	public String getRank(String name) {
		return PermissionsEx.getPermissionManager().getUser(name).getGroupsNames()[0];
	}
}
