// Stand-in for the Minecraft server and its Bukkit API: a command handed to a plug-in, which reads only its label.
package org.bukkit.command;

public class Command {
}
