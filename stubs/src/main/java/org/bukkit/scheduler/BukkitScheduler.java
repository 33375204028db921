// Stand-in for the Minecraft server and its Bukkit API: runs the plug-ins' repeating tasks on the server's ticks,
// 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private static class Task {

		final Runnable runnable;
		final long period;
		long nextTick;

		Task(Runnable runnable, long nextTick, long period) {
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new TreeMap<>();
	private int lastId;
	private long currentTick;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(task, currentTick + delay, period));
		return lastId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	/**
	 * Called by the server once a tick: runs each task that is due and not cancelled by a task before it.
	 */
	public void tick() {
		currentTick++;
		for (int taskId : new ArrayList<>(tasks.keySet())) {
			Task task = tasks.get(taskId);
			if (task != null && task.nextTick <= currentTick) {
				task.nextTick = currentTick + task.period;
				task.runnable.run();
			}
		}
	}
}
