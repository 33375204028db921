// Stand-in for the Minecraft server and its Bukkit API: a plug-in's config, read and written as YAML through
// snakeyaml, on dotted paths such as Worlds.world.Time.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	public static class Options {

		private boolean copyDefaults;

		/**
		 * With true, a save writes the defaults under every key that the config lacks.
		 */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	private final Map<String, Object> root;
	private final Map<String, Object> defaults;
	private final Options options = new Options();

	/**
	 * Both are YAML texts; either may be null or empty.
	 */
	public FileConfiguration(String contents, String defaults) {
		this.root = map(contents);
		this.defaults = map(defaults);
	}

	private static Map<String, Object> map(String yaml) {
		Map<String, Object> map = yaml == null ? null : new Yaml().load(yaml);
		return map == null ? new LinkedHashMap<>() : map;
	}

	public Options options() {
		return options;
	}

	private static Object find(Object node, String path) {
		for (String key : path.split("\\.")) {
			node = node instanceof Map<?, ?> map ? map.get(key) : null;
		}
		return node;
	}

	/** A key the config lacks reads as its default. */
	private Object get(String path) {
		Object value = find(root, path);
		return value == null ? find(defaults, path) : value;
	}

	public boolean isSet(String path) {
		return find(root, path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public int getInt(String path) {
		return get(path) instanceof Number value ? value.intValue() : 0;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> values) {
			values.forEach(value -> list.add(String.valueOf(value)));
		}
		return list;
	}

	/**
	 * A null value removes the key.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map)) {
				if (value == null) {
					return;
				}
				map.put(keys[i], new LinkedHashMap<String, Object>());
			}
			map = (Map<String, Object>) map.get(keys[i]);
		}
		if (value == null) {
			map.remove(keys[keys.length - 1]);
		} else {
			map.put(keys[keys.length - 1], value);
		}
	}

	public String saveToString() {
		if (options.copyDefaults) {
			defaults.forEach(root::putIfAbsent);
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(dumperOptions).dump(root);
	}
}
