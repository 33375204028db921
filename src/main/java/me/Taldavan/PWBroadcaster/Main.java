/*
 * Sends a rotating list of chat messages to the players of each world, each world on its own
 * interval in seconds, driven by config.yml. On enable, a config whose Version differs is replaced
 * with the bundled default. A one-shot task then runs Reload, which writes a default section for
 * any world lacking one, and Maxtime, which fills WorldsEnabled, seeds each world's index in
 * broadcast with -1 and starts a task that runs every second. Broadcast advances a shared seconds
 * counter and sends a world's next message when the counter is a multiple of that world's Time,
 * while /pwb cancels, rebuilds and restarts that same shared state.
 */
package me.Taldavan.PWBroadcaster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Names of the worlds Broadcast sends to; Maxtime clears and refills it, and the two-word
	 * toggle command adds or removes one name at a time.
	 */
	public static final ArrayList<String> WorldsEnabled = new ArrayList<String>();
	@SuppressWarnings("rawtypes")
	public static final HashMap<String, Integer> broadcast =  new LinkedHashMap();
	String Version;
	String ThisVersion="1.0";
	boolean Enabled;
	/**
	 * Scheduler id of the startup task, kept so that task can cancel itself.
	 */
	int Taskdelay;
	/**
	 * Scheduler id of the once-a-second broadcast task; command paths cancel it before anything
	 * can start a new one.
	 */
	int Task;
	int Count;
	/**
	 * Cycle length in seconds: the product of the Time values of the enabled worlds, or 1 when
	 * none are enabled.
	 */
	int MaxTime;
	int SecondsElapsed;
	private static final Logger log = Logger.getLogger("Minecraft");
	public void onEnable(){
		SecondsElapsed=0;
		// copyDefaults fills keys missing from config.yml with those of the bundled default before
		// saving.
		getConfig().options().copyDefaults(true);
		saveConfig();
		Version=getConfig().getString("Version");
		if(!new File(getDataFolder(), "config.yml").exists()){
			saveDefaultConfig();
			getConfig().options().copyDefaults(true);
			getConfig();
			saveConfig();
		}
		// A file with another Version is deleted and rewritten from the bundled default, so edits
		// in it are lost; reloadConfig then reads the new file into memory.
		if(!Version.equals(ThisVersion)){
			File file1 = new File(getDataFolder(), "config.yml");
			file1.delete();
			saveDefaultConfig();
			reloadConfig();
			log.info("[PWBroadcaster] Config updated due to wrong version number.");
			Version=getConfig().getString("Version");
		}
		Enabled=getConfig().getBoolean("Enabled");
		if(Enabled!=false){
			log.info("[PerWorldBroadcaster] V" + Version + " Has been enabled!");
		}	
		// Runs once shortly after startup, then cancels itself
		Taskdelay=Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
	    	public void run(){
	    		// Reload has to run before Maxtime so that every world has the Enabled and Time
	    		// entries that Maxtime reads.
	    		Reload();
	    		Maxtime();
	    		Bukkit.getScheduler().cancelTask(Taskdelay);
	    	}
		},1L,100L);
	}
	/**
	 * Gives each loaded world a Worlds.<name> section if it has none, with Enabled true, Time 300
	 * and three default messages, and saves that section at once; the config is reloaded from disk
	 * around each world.
	 */
	public void Reload(){
		Enabled =getConfig().getBoolean("Enabled");
		Enabled =true;
		if(Enabled!=false){
			for (World world : Bukkit.getServer().getWorlds()) {
				reloadConfig();
				String worldreal=world.getName();
				if(!getConfig().isSet("Worlds")){
					getConfig().set("Worlds", null);
				}
				final ArrayList<String> listreload = new ArrayList<String>();
				if(!this.getConfig().isSet("Worlds." + worldreal)){
					log.info("[PWB] Found world "+worldreal+", creating config.");
					getConfig().set("Worlds." + worldreal, null);
					getConfig().set("Worlds." + worldreal + ".Enabled", true);
					getConfig().set("Worlds." + worldreal + ".Time", 300);
					listreload.add("&1[PWB] &bPerWorldBroadcaster works! Thank you for downloading.");
					listreload.add("&1[PWB] &bPerWorldBroadcaster made by Exampledev.");
					listreload.add("&1[PWB] &bCheck out my other Plugins for more great features!");
					getConfig().set("Worlds." + worldreal + ".Messages", listreload);
					saveConfig();
					log.info("[PWB] Config created for world "+worldreal+".");
				}
			reloadConfig();
			}
		} else{
			Enabled =false;
			if(Enabled!=false){
				Bukkit.getScheduler().cancelTask(Task);
				log.info("[PerWorldBroadcaster] Has not been enabled in config!");
				log.info("[PerWorldBroadcaster] Do =-/pwb on-= in game to toggle on.");	
			}
		}
	}
	/**
	 * Rebuilds WorldsEnabled, broadcast and MaxTime from the config, then starts the broadcast
	 * task if any world is enabled. A Time of 5 or less, including a missing one read as 0, is
	 * rewritten to 300 and saved, even for disabled worlds. Example: enabled worlds with Time 300
	 * and 120 give MaxTime 300*120 = 36000.
	 */
	public void Maxtime(){
	// MaxTime is the product of all enabled worlds' intervals, used as the cycle length
	MaxTime =1;
	// Clearing first lets this run again after reload or on without keeping names from an earlier
	// run.
	WorldsEnabled.clear();
	for (World world : Bukkit.getServer().getWorlds()) {
		String worldreal=world.getName();
		int addtime=(getConfig().getInt("Worlds."+worldreal+".Time"));
		if(addtime<=5){
		getConfig().set("Worlds." + worldreal + ".Time", 300);
		saveConfig();
			log.info("[PWB] Time error with world: "+worldreal+".");
			log.info("[PWB] Time must be more then 5 seconds, to avoid spam.");
			addtime=(getConfig().getInt("Worlds."+worldreal+".Time"));
		}
		Boolean Maxtimeinclude= getConfig().getBoolean("Worlds." + worldreal + ".Enabled");
		if(Maxtimeinclude==true){
			WorldsEnabled.add(worldreal);
			MaxTime=addtime*MaxTime;
			// Each rebuild resets the world's index to -1, so its rotation starts again at the
			// first message.
			broadcast.put(worldreal, -1);
		}
	}
	// MaxTime stays 1 only when no world was added, since every added Time is above 5.
	if(MaxTime==1){
		log.info("[PWB] No worlds enabled.");
		log.info("[PWB] Do =-/pwb toggle <world_name>-= in game to toggle a world on.");
	}else{
		starttask();
		}
	} 
	/**
	 * Returns at once while the top-level Enabled is false, so toggling a world after /pwb off
	 * does not restart broadcasts.
	 */
	public void starttask(){
		if(getConfig().getBoolean("Enabled")==false){
			return;
		}
		// Runs at once and then every 20 ticks, one second at the normal tick rate; Broadcast
		// counts each run as one second.
		Task=Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
	    	public void run(){
	    		Broadcast();
	    	}
		},0L,20L);
	}
	/**
	 * A world speaks when SecondsElapsed is a multiple of its Time. Example with Time 300, three
	 * messages and index -1: at second 300 the index becomes 0, at 600 it becomes 1, at 900 it
	 * becomes 2, and at 1200 it wraps to 0.
	 */
	public void Broadcast(){
		SecondsElapsed+=1;
		for (World world : Bukkit.getServer().getWorlds()) {
			String worldreal=world.getName();
			if(WorldsEnabled.contains(worldreal)){
				// Time is read from the config on every run, not taken from the value Maxtime
				// checked.
				if(SecondsElapsed%(getConfig().getInt("Worlds."+worldreal+".Time"))==0){
					int Broadcastnumber;
					final List<String> listbroadcast = getConfig().getStringList("Worlds." + worldreal + ".Messages");
					int Broadcastsize=listbroadcast.size();
					// Every name placed in WorldsEnabled also gets an entry here from Maxtime or
					// the toggle command.
					Broadcastnumber=broadcast.get(worldreal);
					broadcast.remove(worldreal);
						if(Broadcastnumber==(Broadcastsize-1)){
							Broadcastnumber=0;
						}else{
							Broadcastnumber+=1;
						}
					// Players with pwb.ignore are skipped, and nothing is sent from an empty
					// message list.
					for(final Player p : world.getPlayers()){
						if(!p.hasPermission("pwb.ignore") && Broadcastsize>0){
							String s = listbroadcast.get(Broadcastnumber);
							// An & followed by a colour or format code becomes the section-sign
							// code that the client renders.
							String fixcolour = ChatColor.translateAlternateColorCodes('&',s);
					        String finalmessage = fixcolour.replaceAll("(?i)&([a-f0-9k-or])", "§$1");
					        p.sendMessage(finalmessage);
						}
					}
					// The advanced index is stored even when the world has no players, so the
					// rotation moves on without an audience.
					broadcast.put(worldreal, Broadcastnumber);
				}
			}
		}
		// MaxTime is a multiple of every enabled Time, so wrapping here keeps each world's
		// schedule in step across the wrap and stops the counter from growing without end.
		if(SecondsElapsed==MaxTime){
	    	SecondsElapsed=0;
	    }
	}
	
	/**
	 * Only an unknown subcommand, or more than two words, returns false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
	if (commandLabel.equalsIgnoreCase("pwb")){
		if(args.length==0)
		{
			sender.sendMessage(ChatColor.DARK_BLUE+"=-=-=-=-PerWorldBroadcaster-=-=-=-=");
			sender.sendMessage(ChatColor.DARK_BLUE+"=-=-=-=-=-=-=Commands-=-=-=-=-=-=-=");
			sender.sendMessage(ChatColor.AQUA+"/pwb on (Turns plugin on)");
			sender.sendMessage(ChatColor.AQUA+"/pwb off (Turns plugin off)");
			sender.sendMessage(ChatColor.AQUA+"/pwb reload (Reloads config)");
			sender.sendMessage(ChatColor.AQUA+"/pwb toggle (Toggle's worlds)");
			sender.sendMessage(ChatColor.DARK_BLUE+"=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
			return true;
		}
		if(args.length==1){
			// off saves Enabled as false and cancels the task; starttask then refuses to run until
			// on is used.
			if(args[0].equalsIgnoreCase("off")){
				if (sender.hasPermission("pwb.off") || sender.hasPermission("pwb.*")){
					if(getConfig().getBoolean("Enabled")==false){
						sender.sendMessage(ChatColor.DARK_BLUE+"[PWB] Already disabled.");
					}
					else if(getConfig().getBoolean("Enabled")==true){
						getConfig().set("Enabled", false);
						saveConfig();
						Bukkit.getScheduler().cancelTask(Task);
						sender.sendMessage(ChatColor.DARK_BLUE+"Stopping [PWB].");
						}
				} else {
					sender.sendMessage(ChatColor.DARK_BLUE+"You do not have the permissions to use this command.");
				}
				return true;
			}
			else if(args[0].equalsIgnoreCase("on")){
				if (sender.hasPermission("pwb.on") || sender.hasPermission("pwb.*")){
					if(getConfig().getBoolean("Enabled")==true){
						sender.sendMessage(ChatColor.DARK_BLUE+"[PWB] Already enabled.");
					}
					else if(getConfig().getBoolean("Enabled")==false){
							// on saves Enabled as true before Reload and Maxtime, because
							// starttask reads that flag from the config.
							getConfig().set("Enabled", true);
							saveConfig();
							Bukkit.getScheduler().cancelTask(Task);
							Reload();
							Maxtime();
							sender.sendMessage(ChatColor.DARK_BLUE+"Starting [PWB]");
							}
				} else {
					sender.sendMessage(ChatColor.DARK_BLUE+"You do not have the permissions to use this command.");
				}
				return true;
			}
			else if(args[0].equalsIgnoreCase("reload")){
				if (sender.hasPermission("pwb.reload") || sender.hasPermission("pwb.*")){
					// The running task is cancelled first because Maxtime may start another one.
					Bukkit.getScheduler().cancelTask(Task);
					Reload();						
					Maxtime();
					sender.sendMessage(ChatColor.DARK_BLUE+"Reloading [PWB]");
				} else {
					sender.sendMessage(ChatColor.DARK_BLUE+"You do not have the permissions to use this command.");
				}
				return true;
			}
			else if(args[0].equalsIgnoreCase("toggle")){
				if (sender.hasPermission("pwb.toggle") || sender.hasPermission("pwb.*")){
					sender.sendMessage(ChatColor.DARK_BLUE+"=-=-=-=-=-Worlds Are-=-=-=-=-=");
					for (World world : Bukkit.getServer().getWorlds()) {
						String worldreal=world.getName();
					if(getConfig().getBoolean("Worlds." + worldreal + ".Enabled")==true){
						sender.sendMessage(ChatColor.AQUA+worldreal+" : Enabled");
					}
					else{
					if(getConfig().getBoolean("Worlds." + worldreal + ".Enabled")==false){
						sender.sendMessage(ChatColor.AQUA+worldreal+" : Disabled");
						}
					}	
					}
					sender.sendMessage(ChatColor.DARK_BLUE+"=-=-/pwb toggle <worldname>-=-=");
				} else {
					sender.sendMessage(ChatColor.DARK_BLUE+"You do not have the permissions to use this command.");
				}
				return true;
			}
		}
		else if(args.length==2){
			if(args[0].equalsIgnoreCase("toggle")){
				if (sender.hasPermission("pwb.toggle") || sender.hasPermission("pwb.*")){
					// The world name is matched ignoring case; if no world matches, nothing
					// changes and no message is sent.
					for (final World world : Bukkit.getServer().getWorlds()) {
						String worldreal=world.getName();
						if(args[1].equalsIgnoreCase(worldreal)){
							final boolean worldEnabled= getConfig().getBoolean("Worlds." + worldreal + ".Enabled");
							if(worldEnabled==true){
							Bukkit.getScheduler().cancelTask(Task);
							getConfig().set("Worlds." + worldreal + ".Enabled",false);
							sender.sendMessage(ChatColor.AQUA+worldreal+" toggled off.");
							int addtime=(getConfig().getInt("Worlds."+worldreal+".Time"));
							if(addtime<=5){
								getConfig().set("Worlds." + worldreal + ".Time", 300);
								saveConfig();
									log.info("[PWB] Time error with world: "+worldreal+".");
									log.info("[PWB] Time must be more then 5 seconds, to avoid spam.");
									addtime=(getConfig().getInt("Worlds."+worldreal+".Time"));
								}
								Boolean Maxtimeinclude= getConfig().getBoolean("Worlds." + worldreal + ".Enabled");
								if(Maxtimeinclude==false){
									WorldsEnabled.remove(worldreal);
									// Dividing undoes the multiplication from when the world was
									// added. Example: Times 300 and 120 give 36000, and turning
									// off the 120 world leaves 300.
									MaxTime=MaxTime/addtime;
									broadcast.remove(worldreal);
								}
							starttask();
							}
							else if(worldEnabled==false){
								Bukkit.getScheduler().cancelTask(Task);
								getConfig().set("Worlds." + worldreal + ".Enabled",true);
								sender.sendMessage(ChatColor.AQUA+worldreal+" toggled on.");
								int addtime=(getConfig().getInt("Worlds."+worldreal+".Time"));
								if(addtime<=5){
									getConfig().set("Worlds." + worldreal + ".Time", 300);
									saveConfig();
										log.info("[PWB] Time error with world: "+worldreal+".");
										log.info("[PWB] Time must be more then 5 seconds, to avoid spam.");
										addtime=(getConfig().getInt("Worlds."+worldreal+".Time"));
									}
									Boolean Maxtimeinclude= getConfig().getBoolean("Worlds." + worldreal + ".Enabled");
									if(Maxtimeinclude==true){
											WorldsEnabled.add(worldreal);
											// The world's Time joins the product, and its index
											// restarts at -1, the same as in Maxtime.
											MaxTime=addtime*MaxTime;
											broadcast.put(worldreal, -1);
											}	
								starttask();
							}
							// Writes the new Enabled value to disk, then reads the file back into
							// memory.
							saveConfig();
							reloadConfig();	
						}
					}
				}
			} else {
				sender.sendMessage(ChatColor.DARK_BLUE+"Unkown Command.");
			}
			// Every two-word command returns true, even when no world matched or the subcommand
			// was unknown.
			return true;
		}
	}	
	return false;
	}
}
