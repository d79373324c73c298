package im.mcft.McftProfiler.permissions;

import org.bukkit.command.CommandSender;

// the service that McftProfiler.loadPermissions registers for the permission plugin it finds
public interface PermissionsHandler {
	
	public boolean has(CommandSender sender, String permission);
	
	// null when the permission plugin has no ranks
	public String getRank(String name);
}
