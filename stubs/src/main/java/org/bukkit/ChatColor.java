// Stand-in for the Minecraft server and its Bukkit API: the chat colours, each written as '§' and its code.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	DARK_BLUE('1'), AQUA('b');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}

	/**
	 * Turns altColorChar before a colour or format code (0-9, a-f, k-o, r) into '§'.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "(?i)([0-9a-fk-or])").matcher(textToTranslate)
				.replaceAll(match -> "§" + match.group(1).toLowerCase());
	}
}
