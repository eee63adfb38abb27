package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API of a Minecraft server: a world with its players and game rules; an explosion is only reported. */
public class World {
    private final String name;
    private final List<Player> players = new ArrayList<>();
    private final Map<String, String> gameRules = new HashMap<>(Map.of("doTileDrops", "true"));

    public World(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public String getGameRuleValue(final String rule) {
        return gameRules.get(rule);
    }

    public void setGameRuleValue(final String rule, final String value) {
        gameRules.put(rule, value);
    }

    public boolean createExplosion(final double x, final double y, final double z, final float power, final boolean setFire, final boolean breakBlocks) {
        // Bukkit makes a real blast that can return false when cancelled; this stub only prints
        // and always returns true.
        System.out.println("Explosion in " + name + " at " + x + ", " + y + ", " + z + ": power " + power
                + ", block damage " + breakBlocks + ", doTileDrops " + getGameRuleValue("doTileDrops"));
        return true;
    }
}
