// Stand-in for the Bukkit API.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(Class<T> getService, T getProvider, ServicePriority getPriority, Plugin getPlugin) {
}
