/*
 * Drives the plugin end to end: each test may write a config.yml into a temp folder, builds a
 * server with two worlds and three players, loads the plugin, then advances the scheduler by hand
 * and checks what was printed. Console and player messages both reach System.out, which capture
 * redirects into a buffer, and a handler on the "Minecraft" logger copies log messages into a
 * builder. sent() drains that buffer, so each check sees only output since the last one. saved()
 * rereads config.yml, so checks test what the plugin wrote to disk.
 */
package me.Taldavan.PWBroadcaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main as the stand-in server loads it, with the test ticking the scheduler, 20 ticks a second.
 */
class MainTest {

	/**
	 * JUnit gives each test its own empty folder, so one test's config.yml never reaches another.
	 */
	@TempDir
	File folder;
	/**
	 * Kept so release can restore it; otherwise later tests would print into this test's buffer.
	 */
	final PrintStream stdout = System.out;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final StringBuilder log = new StringBuilder();
	/**
	 * Keeps only each record's message text, one per line, so the contains checks match the bare
	 * message.
	 */
	final Handler logHandler = new Handler() {
		public void publish(LogRecord record) {
			log.append(record.getMessage()).append('\n');
		}

		public void flush() {
		}

		public void close() {
		}
	};
	Server server;
	Main main;

	@BeforeEach
	void capture() {
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		Logger.getLogger("Minecraft").addHandler(logHandler);
	}

	@AfterEach
	void release() {
		System.setOut(stdout);
		// The logger is global; without removal, handlers from earlier tests would pile up on it.
		Logger.getLogger("Minecraft").removeHandler(logHandler);
	}

	File configFile() {
		// Must match where Server.load puts the data folder: plugins/ and the plugin.yml name
		// under the server folder.
		return new File(folder, "plugins/PWBroadcaster/config.yml");
	}

	void start(String config) throws Exception {
		// With null no file is written, so the plugin meets a first start and writes its defaults.
		if (config != null) {
			configFile().getParentFile().mkdirs();
			Files.writeString(configFile().toPath(), config);
		}
		// The first world holds two players, one with pwb.ignore, and the second holds one player.
		// The constructor also points Bukkit at this server, so ticks reaches its scheduler.
		server = new Server(folder, "world: {Steve: [], Quiet: [pwb.ignore]}\nother: {Alex: []}");
		// load already runs onEnable, so the defaults and any version check have happened when
		// start returns.
		main = (Main) server.load(getClass().getClassLoader());
	}

	void ticks(int count) {
		for (int i = 0; i < count; i++) {
			Bukkit.getScheduler().tick();
		}
	}

	/** What the console and the players were sent since last asked. */
	String sent() {
		String text = out.toString(StandardCharsets.UTF_8);
		// Reset after reading, so the next call returns only newer output.
		out.reset();
		return text;
	}

	String command(String line) {
		server.command(line);
		return sent();
	}

	FileConfiguration saved() {
		main.reloadConfig();
		return main.getConfig();
	}

	@Test
	void firstStartWritesDefaultsThenEachWorldsSection() throws Exception {
		start(null);
		assertEquals("Version: '1.0'\nEnabled: true\n", Files.readString(configFile().toPath()));
		// One tick runs the start-up task, which writes a Worlds section for each world.
		ticks(1);
		FileConfiguration config = saved();
		for (String world : List.of("world", "other")) {
			assertTrue(config.getBoolean("Worlds." + world + ".Enabled"));
			assertEquals(300, config.getInt("Worlds." + world + ".Time"));
			assertEquals(3, config.getStringList("Worlds." + world + ".Messages").size());
		}
	}

	@Test
	void eachWorldBroadcastsItsMessagesInTurn() throws Exception {
		start("Worlds: {world: {Enabled: true, Time: 6, Messages: ['&aone', two]}, other: {Enabled: true, Time: 10, Messages: [three]}}");
		// The start-up task runs at tick 1, then second n of the broadcast task at tick 2 + 20 (n - 1).
		ticks(101);
		assertEquals("", sent());
		// 582 ticks in all reach second 30. The first world (every 6 s) sends at 6, 12, 18, 24 and
		// 30, alternating its messages, and the other (every 10 s) sends at 10, 20 and 30. The
		// player holding pwb.ignore gets nothing, and &a becomes §a.
		ticks(481);
		assertEquals("[Steve] §aone\n[Alex] three\n[Steve] two\n[Steve] §aone\n[Alex] three\n[Steve] two\n[Steve] §aone\n[Alex] three\n", sent());
	}

	@Test
	void shortTimeIsSavedAs300AndNoWorldEnabledStartsNoTask() throws Exception {
		start("Worlds: {world: {Enabled: false, Time: 5, Messages: [one]}, other: {Enabled: false, Time: 6, Messages: [two]}}");
		ticks(1);
		FileConfiguration config = saved();
		// A Time of 5 is saved as 300, while 6 is kept.
		assertEquals(300, config.getInt("Worlds.world.Time"));
		assertEquals(6, config.getInt("Worlds.other.Time"));
		assertTrue(log.toString().contains("[PWB] No worlds enabled."));
	}

	@Test
	void commands() throws Exception {
		start("Enabled: false\nWorlds: {world: {Enabled: true, Time: 6, Messages: [one]}, other: {Enabled: false, Time: 10, Messages: []}}");
		ticks(1);
		assertTrue(command("pwb").contains("§b/pwb toggle (Toggle's worlds)\n"));
		assertEquals("§1=-=-=-=-=-Worlds Are-=-=-=-=-=\n§bworld : Enabled\n§bother : Disabled\n§1=-=-/pwb toggle <worldname>-=-=\n", command("pwb toggle"));
		// The world name matches regardless of case, and the reply uses the stored name.
		assertEquals("§bother toggled on.\n", command("pwb toggle OTHER"));
		assertTrue(saved().getBoolean("Worlds.other.Enabled"));
		assertEquals("§bother toggled off.\n", command("pwb toggle other"));
		assertFalse(saved().getBoolean("Worlds.other.Enabled"));
		// config.yml says Enabled false: nothing is sent after the start, a toggle or a reload.
		ticks(120);
		assertEquals("", sent());
		command("pwb reload");
		ticks(120);
		assertEquals("", sent());
		assertEquals("§1Unkown Command.\n", command("pwb x y"));
		// A player's name first makes that player the sender, and this player lacks the
		// permission.
		assertEquals("[Steve] §1You do not have the permissions to use this command.\n", command("Steve pwb off"));

		// /pwb on leaves one task running, not two.
		assertEquals("§1[PWB] Already disabled.\n", command("pwb off"));
		assertEquals("§1Starting [PWB]\n", command("pwb on"));
		assertEquals("§1[PWB] Already enabled.\n", command("pwb on"));
		ticks(120);
		assertEquals("[Steve] one\n", sent());
		assertEquals("§1Stopping [PWB].\n", command("pwb off"));
		ticks(200);
		assertEquals("", sent());
		command("pwb on");
		ticks(120);
		assertEquals("[Steve] one\n", sent());

		// Edits the file behind the plugin's back, so only a reload can pick up the new message.
		Files.writeString(configFile().toPath(), Files.readString(configFile().toPath()).replace("- one", "- edited"));
		assertEquals("§1Reloading [PWB]\n", command("pwb reload"));
		ticks(120);
		assertEquals("[Steve] edited\n", sent());
		// A world with no messages sends nothing.
		command("pwb toggle other");
		ticks(200);
		assertFalse(sent().contains("[Alex]"));
	}

	@Test
	void wrongConfigVersionIsReplacedByTheDefaults() throws Exception {
		start("Version: '0.9'\nWorlds: {world: {Enabled: true, Time: 9, Messages: [old]}}");
		assertTrue(log.toString().contains("Config updated due to wrong version number."));
		assertEquals("Version: '1.0'\nEnabled: true\n", Files.readString(configFile().toPath()));
		ticks(1);
		assertEquals(300, saved().getInt("Worlds.world.Time"));
		log.setLength(0);
		// The rewritten file now has the right version, so a second start logs no update.
		start(null);
		assertFalse(log.toString().contains("Config updated"));
	}
}
