/*
 * Turns pistons into launchpads: when a piston extends, every player in that world standing within
 * 2 blocks of it is thrown along the push direction, and a configured explosion may go off first.
 * All tunable values live in the plugin's YAML config and are read fresh on each event, so changes
 * made through the /launch command take effect at the next piston. The /launch command launches
 * the sender or a named player straight up, lists or changes config values, or restores the
 * defaults. Defaults are written by onLoad when the config file does not exist yet, and onEnable
 * registers this same object as the event listener.
 */
package pelleren.bukkit.floatpad;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * Acts both as the plugin and as its own listener, so the event handler and the command code share
 * the single config object returned by getConfig().
 */
@SuppressWarnings("deprecation")
public class FloatpadPlugin extends JavaPlugin implements Listener {

    /**
     * Used only in the enable and disable log lines.
     */
    public String version = "1.2.1";

    /**
     * Dotted YAML paths: each dot opens a nested section, so this key is Color inside Chat inside
     * Launchpads.
     */
    public static final String LAUNCHPADS_CHAT_COLOR = "Launchpads.Chat.Color";
    public static final String LAUNCHPADS_CHAT_PERMISSION = "Launchpads.Chat.Missing perm message";
    public static final String LAUNCHPADS_CHAT_LAUNCHPERMISSION = "Launchpads.Chat.Launchpad Missing perm message";
    public static final String LAUNCHPADS_CHAT_SCREAM = "Launchpads.Chat.Launch scream";
    public static final String LAUNCHPADS_EXPLOSION = "Launchpads.Explode.Explosion";
    public static final String LAUNCHPADS_EXPLOSION_SIZE = "Launchpads.Explode.Explosion size";
    public static final String LAUNCHPADS_DAMAGE_TERRAIN = "Launchpads.Explode.Damage terrain";
    public static final String LAUNCHPADS_EXPLOSION_DROPS = "Launchpads.Explode.Item Drops";
    public static final String LAUNCHPADS_VERT_SPEED = "Launchpads.Launch.Vertical Speed";
    public static final String LAUNCHPADS_DIR_SPEED = "Launchpads.Launch.Directional Speed";
    public static final String LAUNCHPADS_DEBUG = "Debug";

    /**
     * These three texts are read once, when the plugin object is constructed, and are not
     * refreshed after a config reset or reload.
     */
    public String permMessage = getConfig().getString(LAUNCHPADS_CHAT_PERMISSION);
    public String chatScream = getConfig().getString(LAUNCHPADS_CHAT_SCREAM);
    public String launchpermMessage = getConfig().getString(LAUNCHPADS_CHAT_LAUNCHPERMISSION);

    /**
     * Handles every piston extension on the server, whether or not a player is near it.
     */
    @EventHandler
    public void onPistonExtend(final BlockPistonExtendEvent event) {

        // This is the piston block's own location, not the block it pushes, and distances below
        // are measured from each player's position to it.
        final Location l = event.getBlock().getLocation();
        final World w = event.getBlock().getWorld();
        // The config holds a colour name such as "red", which becomes the ChatColor constant RED;
        // its string form is the colour code placed before each message. A name that is not a
        // ChatColor constant makes valueOf throw IllegalArgumentException.
        final String message = ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();

        for (Player p:w.getPlayers()) {

            // The limit is strict, so a player exactly 2 blocks away is not launched.
            if (p.getLocation().distance(l) < 2) {

                final String requiredperm = "launchpads.launch";

                if (p.hasPermission(requiredperm)) {

                    // This sits inside the player loop, so two permitted players beside one piston
                    // cause two explosions.
                    if(getConfig().getBoolean(LAUNCHPADS_EXPLOSION)) {

                        // When item drops are off, the doTileDrops game rule is switched off for
                        // the whole world so blocks broken by the explosion drop nothing. The rule
                        // is set back to its earlier value after the explosion.
                        final String tileDrops = w.getGameRuleValue("doTileDrops");
                        // The rule is switched only when it currently reads true, so a world that
                        // already had drops off is left as it was.
                        if(!getConfig().getBoolean(LAUNCHPADS_EXPLOSION_DROPS) && tileDrops.equalsIgnoreCase("true"))
                            w.setGameRuleValue("doTileDrops", "false");

                        // The size is stored as a double and cast to float for the explosion
                        // power; the default of 3 gives power 3.0f. Fire is always off, and the
                        // last argument decides whether blocks are broken.
                        w.createExplosion(l.getX(), l.getY(), l.getZ(), (float) getConfig().getDouble(LAUNCHPADS_EXPLOSION_SIZE), false, getConfig().getBoolean(LAUNCHPADS_DAMAGE_TERRAIN));

                        // Writing back the saved value is harmless when the rule was never
                        // changed, because it is then the same value.
                        if(!getConfig().getBoolean(LAUNCHPADS_EXPLOSION_DROPS))
                            w.setGameRuleValue("doTileDrops", tileDrops);
                    }
                }

                // Velocity is replaced, not added to, and only on the axes the piston pushes
                // along: east/west set X, south/north set Z, up/down set Y, and the other
                // components keep the player's current velocity. With the defaults (vertical 1,
                // directional 4), an east-facing piston gives (4, 1, vz).
                switch (event.getDirection()) {
                    // Dividing by -1.0 just negates the speed, so the default 4 gives a downward Y
                    // of -4; the horizontal motion is kept.
                    case DOWN:{
                        if (p.hasPermission(requiredperm))
                            p.setVelocity(new Vector(p.getVelocity().getX(), ((getConfig().getDouble(LAUNCHPADS_DIR_SPEED) / -1.0)), p.getVelocity().getZ()));
                        else
                            p.sendMessage(message + launchpermMessage);
                        break;
                    }
                    case UP:{
                        if (p.hasPermission(requiredperm))
                            p.setVelocity(new Vector(p.getVelocity().getX(), getConfig().getDouble(LAUNCHPADS_DIR_SPEED), p.getVelocity().getZ()));
                        else
                            p.sendMessage(message + launchpermMessage);
                        break;
                    }
                    // South is positive Z, so the directional speed is used as it is. With the
                    // defaults the result is (vx, 1, 4).
                    case SOUTH:{
                        if (p.hasPermission(requiredperm))
                            p.setVelocity(new Vector(p.getVelocity().getX(), getConfig().getDouble(LAUNCHPADS_VERT_SPEED), getConfig().getDouble(LAUNCHPADS_DIR_SPEED)));
                        else
                            p.sendMessage(message + launchpermMessage);
                        break;
                    }
                    // West is negative X, so the default gives (-4, 1, vz).
                    case WEST:{
                        if (p.hasPermission(requiredperm))
                            p.setVelocity(new Vector((getConfig().getDouble(LAUNCHPADS_DIR_SPEED) / -1.0), getConfig().getDouble(LAUNCHPADS_VERT_SPEED), p.getVelocity().getZ()));
                        else
                            p.sendMessage(message + launchpermMessage);
                        break;
                    }
                    // North is negative Z, so the default gives (vx, 1, -4).
                    case NORTH:{
                        if (p.hasPermission(requiredperm))
                            p.setVelocity(new Vector(p.getVelocity().getX(), getConfig().getDouble(LAUNCHPADS_VERT_SPEED), getConfig().getDouble(LAUNCHPADS_DIR_SPEED) / -1.0));
                        else
                            p.sendMessage(message + launchpermMessage);
                        break;
                    }
                    case EAST:{
                        if (p.hasPermission(requiredperm))
                            p.setVelocity(new Vector(getConfig().getDouble(LAUNCHPADS_DIR_SPEED), getConfig().getDouble(LAUNCHPADS_VERT_SPEED), p.getVelocity().getZ()));
                        else
                            p.sendMessage(message + launchpermMessage);
                        break;
                    }
                    // Any other face does nothing, but an explosion above may already have
                    // happened.
                    default:
                        break;
                }

            }

            // This runs for every player in the world, whatever their distance, as long as Debug
            // is true and they hold launchpads.seedebug.
            if (getConfig().getBoolean(LAUNCHPADS_DEBUG)) {
                String requiredperm = "launchpads.seedebug";
                if (p.hasPermission(requiredperm)) {
                    p.sendMessage(message + "Piston extended");//::DEBUG
                    p.sendMessage(message + "Piston extended at: " + w.getName() + " " + event.getBlock().getX() + ", " + event.getBlock().getY() + ", " + event.getBlock().getZ());//::DEBUG
                    p.sendMessage(message + "Piston sticky?: " + event.isSticky());//::DEBUG
                    p.sendMessage(message + "Distance to piston: " + p.getLocation().distance(l));//::DEBUG
                    p.sendMessage(message + "Piston direction: " + event.getDirection());//::DEBUG
                    p.sendMessage(message + "Piston blocks pushed: " + event.getBlocks());//::DEBUG
                    if (p.getLocation().distance(l) < 2) {
                        p.sendMessage(message + "Launch triggered?: Yes");//::DEBUG
                    }
                    if(p.getLocation().distance(l) > 2) {
                        p.sendMessage(message+"Launch triggered?: No");//::DEBUG
                    }
                }
            }
        }
    }

    /**
     * Runs before onEnable, so the defaults are on disk before the chat colour is first read.
     */
    @Override
    public void onLoad(){
        super.onLoad();
        // The path is relative to the server's working directory. An existing file is left
        // untouched; only a missing one causes every default to be written.
        final File configFile = new File("plugins/Launchpads/config.yml");
        if(!configFile.exists()) {
            loadConfiguration();
        }
    }

    /**
     * Unregistering removes this listener, so pistons stop launching once the plugin is disabled.
     */
    @Override
    public void onDisable() {
        super.onDisable();
        ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();
        getLogger().info("Thanks for using Launchpads v" + version +", Plugin is now disabling!");
        HandlerList.unregisterAll(this);

    }

    @Override
    public void onEnable() {
        super.onEnable();
        ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();
        // The plugin registers itself, which is what connects onPistonExtend to the server's
        // piston events.
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Launchpads version v" + version + " enabled!");
        // If Metrics setup throws IOException, only a log line is written and the plugin stays
        // enabled.
        try {
            final Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (final IOException e) {
            getLogger().info("McStats failed to send data");
        }
    }

    /**
     * Returns true for every /launch form, including refusals. Any other command name returns
     * false, which tells the server the command was not handled.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        final String message = ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();

        if (cmd.getName().equalsIgnoreCase("launch")) {
            // With no arguments the sender launches itself, which needs launchpads.launch.self.
            if (args.length < 1) {
                if (sender instanceof Player)
                {
                    final String requiredperm = "launchpads.launch.self";
                    if (sender.hasPermission(requiredperm)) {
                        getLogger().info(((Player) sender).getName() + " used /launch");
                        getServer().broadcastMessage("<" + ((Player) sender).getDisplayName() + "> " + chatScream);
                        final Player player = ((Player) sender);
                        // The self-launch uses the directional speed for Y, not the vertical
                        // speed, so with the defaults the player goes up at 4.
                        player.setVelocity(new Vector(player.getVelocity().getX(), getConfig().getDouble(LAUNCHPADS_DIR_SPEED), player.getVelocity().getZ()));
                    } else
                        sender.sendMessage(message + permMessage);
                }
                // A console sender with no arguments gets no reply.
                return true;
            }

            String requiredperm;
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("config")) {
                    // Reloading first re-reads the file and drops any unsaved in-memory changes,
                    // so edits made by hand are picked up before a setter saves over them. This
                    // happens even when the sender lacks permission.
                    reloadConfig();
                    requiredperm = "launchpads.config";
                    if (sender.hasPermission(requiredperm)) {
                        if (args.length > 2) {
                            // Change names are matched case-sensitively, so "explosion" is
                            // ignored. A value given for an unknown name changes nothing and gets
                            // no reply.
                            if (args[1].equals("EXPLOSION"))
                                setExplosion(args[2]);
                            if (args[1].equals("EXPLOSION_SIZE"))
                                setExplosionSize(sender, args[2]);
                            if (args[1].equals("DAMAGE_TERRAIN"))
                            {
                                setDamageTerrain(args[2]);
                                // The warning depends only on the text "true", so it is shown even
                                // though the setter accepts other spellings in the same call.
                                if (args[2].equalsIgnoreCase("true")) {
                                    if(getConfig().getBoolean(LAUNCHPADS_EXPLOSION_DROPS)) {
                                        sender.sendMessage(message + "It is recommended to disable item drops in the config to decrease lag");
                                    }
                                }
                            }
                            if (args[1].equals("DIRECTION_SPEED"))
                                setDirectionSpeed(sender, args[2]);
                            if (args[1].equals("VERTICAL_SPEED"))
                                setVerticalSpeed(sender, args[2]);
                        }
                        // Without a change name and a new value, the current values are listed instead.
                        if (args.length < 3)
                            showConfig(sender);
                    } else
                        sender.sendMessage(message + permMessage);
                } else if (args[0].equalsIgnoreCase("reset")) {
                    requiredperm = "launchpads.config";
                    if (sender.hasPermission(requiredperm))
                        resetConfig();
                    else
                        sender.sendMessage(message + permMessage);
                } else {
                    // Any other first argument is taken as a player name and needs
                    // launchpads.launch.others.
                    requiredperm = "launchpads.launch.others";
                    if (sender.hasPermission(requiredperm)) {
                        // The name is looked up again for each later use, so the null check covers
                        // only this first lookup.
                        if (getServer().getPlayer(args[0]) == null) {
                            sender.sendMessage(message + args[0] + " is not online.");
                            return true;
                        }
                        if (sender instanceof Player)
                            getLogger().info(((Player) sender).getName() + " used /launch on " + getServer().getPlayer(args[0]).getDisplayName());
                        else
                            getLogger().info("console launched " + getServer().getPlayer(args[0]).getDisplayName());
                        // This broadcast uses a fixed text, so the configured scream applies only
                        // to the self-launch.
                        getServer().broadcastMessage("<" + (getServer().getPlayer(args[0]).getDisplayName()) + "> " + "AAAAAAAAHHHH!!!");
                        final Player pl = Bukkit.getPlayer(args[0]);
                        // As with the self-launch, the directional speed sets Y and the horizontal
                        // velocity is kept.
                        pl.setVelocity(new Vector(pl.getVelocity().getX(), getConfig().getDouble(LAUNCHPADS_DIR_SPEED), pl.getVelocity().getZ()));
                    } else
                        sender.sendMessage(message + permMessage);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Overwrites every key, including Debug and the chat texts, then saves to disk and re-reads
     * the file so that getConfig() matches what was written.
     */
    private void resetConfig() {
        getConfig().set(LAUNCHPADS_CHAT_COLOR, "red");
        getConfig().set(LAUNCHPADS_CHAT_PERMISSION, "You do not have the permission to use this command");
        getConfig().set(LAUNCHPADS_CHAT_LAUNCHPERMISSION, "You do not have the permission to launch");
        getConfig().set(LAUNCHPADS_CHAT_SCREAM, "AAAAAAAAHHHH!!!");
        // Whole numbers are stored as integers; getDouble later turns 1 into 1.0.
        getConfig().set(LAUNCHPADS_VERT_SPEED, 1);
        getConfig().set(LAUNCHPADS_DIR_SPEED, 4);
        getConfig().set(LAUNCHPADS_EXPLOSION, true);
        getConfig().set(LAUNCHPADS_EXPLOSION_SIZE, 3);
        getConfig().set(LAUNCHPADS_DAMAGE_TERRAIN, false);
        getConfig().set(LAUNCHPADS_EXPLOSION_DROPS, false);
        getConfig().set(LAUNCHPADS_DEBUG, false);
        saveConfig();
        reloadConfig();
    }

    /**
     * Saves at once, so the next piston event uses the new vertical speed. The range text sent to
     * the player does not match the bounds that are checked.
     */
    private void setVerticalSpeed(final CommandSender sender, final String arg) {
        final String message = ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();
        // Accepts values strictly between 0 and 9: 0.5 and 8.9 pass, 9 is rejected. Non-numeric
        // input is answered and changes nothing.
        try {
            if (Double.valueOf(arg) < 9 && Double.valueOf(arg) > 0) {
                getConfig().set(LAUNCHPADS_VERT_SPEED, Double.valueOf(arg));
                saveConfig();
            } else
                sender.sendMessage(message + "This value is outside range, range: 1-8.");
        } catch (final NumberFormatException e) {
            sender.sendMessage(message + "This value is not a number.");
        }
    }

    /**
     * Saves at once, so the next piston, self-launch or /launch on another player uses the new
     * value.
     */
    private void setDirectionSpeed(final CommandSender sender, final String arg) {
        final String message = ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();
        // Accepts values strictly between 0 and 11: 10.5 passes, 11 is rejected. Non-numeric input
        // is answered and changes nothing.
        try {
            if (Double.valueOf(arg) < 11 && Double.valueOf(arg) > 0) {
                getConfig().set(LAUNCHPADS_DIR_SPEED, Double.valueOf(arg));
                saveConfig();
            } else
                sender.sendMessage(message + "This value is outside range, range: 1-10.");
        } catch (final NumberFormatException e) {
            sender.sendMessage(message + "This value is not a number.");
        }
    }

    /**
     * Only "true" or "false", in any case, is stored; any other text is ignored without a reply.
     */
    private void setDamageTerrain(final String arg) {
        if (arg.equalsIgnoreCase("true")) {
            getConfig().set(LAUNCHPADS_DAMAGE_TERRAIN, true);
            saveConfig();
        }
        if (arg.equalsIgnoreCase("false")) {
            getConfig().set(LAUNCHPADS_DAMAGE_TERRAIN, false);
            saveConfig();
        }
    }

    /**
     * No range is enforced: the value is saved first, and sizes above 10 only trigger warnings
     * that depend on the current drop and terrain settings. For example, 12 with drops on gives
     * the drop warning.
     */
    private void setExplosionSize(final CommandSender sender, final String arg) {
        final String message = ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();
        try {
            getConfig().set(LAUNCHPADS_EXPLOSION_SIZE, Double.valueOf(arg));
            saveConfig();

            // A value of exactly 10 produces no warning.
            if (Double.valueOf(arg) > 10) {
                if (getConfig().getBoolean(LAUNCHPADS_EXPLOSION_DROPS))
                    sender.sendMessage(message + "Putting this above 10 might cause item drop lag, you can disable this in the config");

                if (getConfig().getBoolean(LAUNCHPADS_DAMAGE_TERRAIN))
                    sender.sendMessage(message + "Putting this above 10 might cause explosion calculation lag");
            }
        } catch (final NumberFormatException e) {
            sender.sendMessage(message + "This value is not a number.");
        }
    }

    /**
     * Same rule as setDamageTerrain: only "true" or "false", in any case, changes the config, and
     * other text is ignored without a reply.
     */
    private void setExplosion(final String arg) {
        if (arg.equalsIgnoreCase("true")) {
            getConfig().set(LAUNCHPADS_EXPLOSION, true);
            saveConfig();
        }

        if (arg.equalsIgnoreCase("false")) {
            getConfig().set(LAUNCHPADS_EXPLOSION, false);
            saveConfig();
        }
    }

    /**
     * Lists five values, each with the change name that /launch config expects; the chat texts,
     * drops and Debug are not shown. The blank separator lines are the colour code followed by a
     * space.
     */
    private void showConfig(final CommandSender sender) {
        final String message = ChatColor.valueOf(getConfig().getString(LAUNCHPADS_CHAT_COLOR).toUpperCase(Locale.ENGLISH)).toString();
        sender.sendMessage(message + "Config:");
        sender.sendMessage(message + "(Double)-Vertical speed = " + getConfig().getDouble(LAUNCHPADS_VERT_SPEED));
        sender.sendMessage(message + "Change name: VERTICAL_SPEED");
        sender.sendMessage(message + " ");
        sender.sendMessage(message + "(Double)-Directional speed = " + getConfig().getDouble(LAUNCHPADS_DIR_SPEED));
        sender.sendMessage(message + "Change name: DIRECTION_SPEED");
        sender.sendMessage(message + " ");
        sender.sendMessage(message + "(Boolean)-Explosion = " + getConfig().getBoolean(LAUNCHPADS_EXPLOSION));
        sender.sendMessage(message + "Change name: EXPLOSION");
        sender.sendMessage(message + " ");
        sender.sendMessage(message + "(Double)-Explosion size = " + getConfig().getDouble(LAUNCHPADS_EXPLOSION_SIZE));
        sender.sendMessage(message + "Change name: EXPLOSION_SIZE");
        sender.sendMessage(message + " ");
        sender.sendMessage(message + "(Boolean)-Explosion blockdamage = " + getConfig().getBoolean(LAUNCHPADS_DAMAGE_TERRAIN));
        sender.sendMessage(message + "Change name: DAMAGE_TERRAIN");
        sender.sendMessage(message + " ");
        sender.sendMessage(message + "/launch config <Change Name> <New Value> to change value.");
        sender.sendMessage(message + " ");
        sender.sendMessage(message + "/launch reset for the default config.");
    }

    /**
     * Public entry point used by onLoad; it overwrites all keys with the defaults in the same way
     * as /launch reset.
     */
    public void loadConfiguration() {
        resetConfig();
    }
}
