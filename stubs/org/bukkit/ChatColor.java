package org.bukkit;

/** Stand-in for the Bukkit API of a Minecraft server: the sixteen chat colours, in the order of their codes 0-f. */
public enum ChatColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    @Override
    public String toString() {
        return "\u00a7" + Character.forDigit(ordinal(), 16);
    }
}
