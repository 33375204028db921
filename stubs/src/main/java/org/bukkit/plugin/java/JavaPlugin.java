// Stand-in for the Minecraft server and its Bukkit API: the base class of a plug-in, with its data folder and its
// config.yml, whose defaults are the plug-in's own config.yml resource.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	private File dataFolder;
	private FileConfiguration config;

	/**
	 * Called by the server as it loads the plug-in, before onEnable.
	 */
	public final void init(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}

	public void reloadConfig() {
		File file = configFile();
		try {
			config = new FileConfiguration(file.exists() ? Files.readString(file.toPath()) : null, defaults());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		write(getConfig().saveToString());
	}

	/**
	 * Copies the config.yml resource to the data folder where no config.yml is there yet.
	 */
	public void saveDefaultConfig() {
		if (!configFile().exists()) {
			write(defaults());
		}
	}

	private String defaults() {
		try (InputStream resource = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			return resource == null ? null : new String(resource.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void write(String contents) {
		try {
			dataFolder.mkdirs();
			Files.writeString(configFile().toPath(), contents);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
