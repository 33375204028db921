// Stand-in for the Minecraft server and its Bukkit API: a world, known by its name, and the players in it.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public class World {

	private final String name;
	private final List<Player> players;

	World(String name, List<Player> players) {
		this.name = name;
		this.players = players;
	}

	public String getName() {
		return name;
	}

	public List<Player> getPlayers() {
		return players;
	}
}
