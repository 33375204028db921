// Stand-in for the Minecraft server and its Bukkit API: runs the plug-ins' repeating tasks on the server's ticks,
// 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final Map<Integer, Runnable> tasks = new TreeMap<>();
	/** Each task's next tick and period. */
	private final Map<Integer, long[]> timings = new TreeMap<>();
	private int lastId;
	private long currentTick;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, task);
		timings.put(lastId, new long[] {currentTick + delay, period});
		return lastId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
		timings.remove(taskId);
	}

	/**
	 * Called by the server once a tick: runs each task that is due and not cancelled by a task before it.
	 */
	public void tick() {
		currentTick++;
		for (int taskId : new ArrayList<>(tasks.keySet())) {
			long[] timing = timings.get(taskId);
			if (timing != null && timing[0] <= currentTick) {
				timing[0] = currentTick + timing[1];
				tasks.get(taskId).run();
			}
		}
	}
}
