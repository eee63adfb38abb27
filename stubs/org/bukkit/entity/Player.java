package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

/** Stand-in for the Bukkit API of a Minecraft server: an online player; what it is sent and each velocity set on it are printed. */
public class Player implements CommandSender {
    private final String name;
    private final Location location;
    private final Set<String> permissions;
    private Vector velocity = new Vector(0, 0, 0);

    public Player(final String name, final Location location, final Set<String> permissions) {
        this.name = name;
        this.location = location;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(final Vector velocity) {
        this.velocity = velocity;
        System.out.println(name + " velocity " + velocity);
    }

    @Override
    public void sendMessage(final String message) {
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(final String permission) {
        // Only the names given at join count. Bukkit also grants permissions to ops and through
        // defaults in plugin.yml.
        return permissions.contains(permission);
    }
}
