// Stand-in for the Minecraft server and its Bukkit API: a player, with the permissions that the server's settings give,
// whose messages show on the console after the player's name.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final List<String> permissions;

	public Player(String name, List<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}
}
