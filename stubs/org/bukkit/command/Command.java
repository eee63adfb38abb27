package org.bukkit.command;

/** Stand-in for the Bukkit API of a Minecraft server: a command named in plugin.yml. */
public class Command {
    private final String name;

    public Command(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
