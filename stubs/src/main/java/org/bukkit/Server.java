// Stand-in for the Minecraft server and its Bukkit API, not the server itself: the worlds and players named in a
// settings file, a scheduler ticking 20 times a second, plug-ins loaded from plugins/ as the host loads them, and a
// console that takes commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final List<World> worlds = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	/** The console holds every permission. */
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	/**
	 * The settings name each world, and in each world its players with the permissions they hold.
	 */
	public Server(File folder, String settings) {
		this.folder = folder;
		Map<String, Map<String, List<String>>> worldSettings = new Yaml().load(settings);
		worldSettings.forEach((worldName, playerSettings) -> {
			List<Player> worldPlayers = new ArrayList<>();
			playerSettings.forEach((playerName, permissions) -> {
				Player player = new Player(playerName, permissions);
				players.put(playerName, player);
				worldPlayers.add(player);
			});
			worlds.add(new World(worldName, worldPlayers));
		});
		Bukkit.server = this;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Loads the plug-in whose plugin.yml the loader holds, with its data folder plugins/<name>/, and enables it.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		((Map<String, Object>) description.get("commands")).keySet().forEach(label -> commands.put(label, plugin));
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Runs a console line: a command, run by the console, or a player's name and the command that player runs.
	 */
	public void command(String line) {
		String[] words = line.trim().split(" +");
		CommandSender sender = players.containsKey(words[0]) ? players.get(words[0]) : console;
		if (sender != console) {
			words = Arrays.copyOfRange(words, 1, words.length);
		}
		JavaPlugin plugin = words.length == 0 ? null : commands.get(words[0].toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command.");
		} else {
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/**
	 * Starts the server in the folder args[0], with the settings file args[1], and reads console lines until stop.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args[0]), Files.readString(Path.of(args[1])));
		for (File jar : new File(args[0], "plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				synchronized (server) {
					server.scheduler.tick();
				}
			}
		}, 50, 50);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null && !line.equals("stop");) {
			synchronized (server) {
				server.command(line);
			}
		}
		timer.cancel();
	}
}
