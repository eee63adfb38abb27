/*
 * Runs the plug-in inside the console Server stub, feeding it typed lines and checking what it
 * prints, the velocities it sets and the config.yml it writes. Each test starts with the data
 * folder deleted, so start-up writes the packed defaults. Standard output goes to a buffer for the
 * whole test and is put back in stop. run clears that buffer, so each call returns only what its
 * own lines printed. Players are added by join lines that carry their permissions, and pistons
 * fire at block 0 64 0. Commands come either from a player via as or from the console, which holds
 * every permission.
 */
package pelleren.bukkit.floatpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Loads the plug-in through the stand-in server and drives it with console lines. */
class FloatpadPluginTest {
    /**
     * Where the JavaPlugin stub keeps config.yml: plugins/ plus the name from plugin.yml, relative
     * to the working directory.
     */
    private static final Path CONFIG = Path.of("plugins/Launchpads/config.yml");
    /**
     * Alice stands about 1.58 blocks from a piston at 0 64 0 (sqrt(0.25 + 2.25)) and may be
     * launched, launch herself and see debug output.
     */
    private static final String ALICE = "join Alice world 0.5 64 1.5 launchpads.launch launchpads.launch.self launchpads.seedebug";
    /**
     * Kept so that stop can put the real standard output back.
     */
    private final PrintStream console = System.out;
    /**
     * Collects everything the plug-in and the stubs print while a test runs.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Server server = new Server();

    @BeforeEach
    void start() throws Exception {
        // Deletes the data folder so that each test starts without config.yml. Reverse order
        // visits files before the folders holding them, since File.delete can't remove a folder
        // that isn't empty.
        if (Files.exists(CONFIG.getParent()))
            try (Stream<Path> files = Files.walk(CONFIG.getParent())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        // Redirected before start, so the plug-in's start-up output stays off the real console.
        System.setOut(new PrintStream(out, true));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
        System.setOut(console);
    }

    /**
     * Returns only the output of these lines. A RuntimeException from a line is caught by
     * Server.run and shows up as an "Error in" line, so it does not fail the test.
     */
    private String run(final String... lines) {
        out.reset();
        for (final String line : lines)
            server.run(line);
        return out.toString();
    }

    private String velocity(final String player) {
        return server.getPlayer(player).getVelocity().toString();
    }

    /**
     * Counts occurrences that don't overlap. Limit -1 keeps trailing empty pieces, so "xAyA" split
     * on "A" gives x, y and "": 3 pieces, 2 occurrences. Pattern.quote keeps the dots and
     * parentheses in part literal.
     */
    private static long count(final String text, final String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void loadWritesDefaultsOnlyWhenConfigIsMissing() throws Exception {
        // The fresh start wrote the packed defaults, whole numbers such as 4.
        assertTrue(Files.readString(CONFIG).contains("Directional Speed: 4"));
        Files.writeString(CONFIG, "Debug: true\n");
        // A second load with the file present must leave it byte for byte unchanged.
        final Server second = new Server();
        second.start();
        second.stop();
        assertEquals("Debug: true\n", Files.readString(CONFIG));
    }

    @Test
    void pistonEventsReachThePluginUntilItIsDisabled() {
        assertTrue(run(ALICE, "piston world 0 64 0 UP").contains("Alice velocity"));
        // Disabling must drop the listener: the same piston then prints nothing, not even an error
        // line.
        server.stop();
        assertEquals("", run("piston world 0 64 0 UP"));
    }

    @Test
    void pistonLaunchesPermittedPlayersInRange() {
        // Bob has permission but stands 3 blocks away and stays still. Carol is 1 block away
        // without permission and gets the refusal.
        final String output = run(ALICE, "join Bob world 3 64 0 launchpads.launch", "join Carol world 0 64 1", "piston world 0 64 0 NORTH");
        // Default speeds: 4 along the push, where NORTH is minus z, plus 1 upward.
        assertEquals("(0.0, 1.0, -4.0)", velocity("Alice"));
        assertEquals("(0.0, 0.0, 0.0)", velocity("Bob"));
        assertTrue(output.contains("[Carol] \u00a7cYou do not have the permission to launch"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {"NORTH; (0.0, 1.0, -4.0)", "SOUTH; (0.0, 1.0, 4.0)", "WEST; (-4.0, 1.0, 0.0)",
            "EAST; (4.0, 1.0, 0.0)", "UP; (0.0, 4.0, 0.0)", "DOWN; (0.0, -4.0, 0.0)"})
    void eachPushDirectionGivesItsVelocity(final String face, final String expected) {
        // Horizontal faces add the vertical speed 1, while UP and DOWN give only the directional
        // speed 4 along y.
        run(ALICE, "piston world 0 64 0 " + face);
        assertEquals(expected, velocity("Alice"));
    }

    @Test
    void explosionForEachPermittedPlayerInRangeWithoutTileDrops() {
        final String output = run(ALICE, "join Bob world 1 64 0 launchpads.launch", "piston world 0 64 0 UP");
        // One explosion per launched player, each at the piston block with the default size 3. The
        // stub prints doTileDrops false while the rule reads true before and after, so the plug-in
        // turns drops off only around the blast.
        assertEquals(2, count(output, "Explosion in world at 0.0, 64.0, 0.0: power 3.0, block damage false, doTileDrops false"));
        assertEquals("true", server.getWorld("world").getGameRuleValue("doTileDrops"));
        // With the rule already false, the plug-in must put false back, not true.
        server.getWorld("world").setGameRuleValue("doTileDrops", "false");
        run("piston world 0 64 0 UP");
        assertEquals("false", server.getWorld("world").getGameRuleValue("doTileDrops"));
        // The console may set EXPLOSION, and then no blast is made.
        assertFalse(run("launch config EXPLOSION false", "piston world 0 64 0 UP").contains("Explosion"));
    }

    @Test
    void debugShowsPistonDetailsToSeedebugPlayers() throws IOException {
        // Debug is switched on by editing the file after the plug-in has started.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("Debug: false", "Debug: true"));
        // Bob, 5 blocks off with only seedebug, is not launched but still sees the debug lines.
        final String output = run("launch config", ALICE, "join Bob world 5 64 0 launchpads.seedebug", "piston world 0 64 0 EAST sticky");
        assertTrue(output.contains("[Alice] \u00a7cPiston extended at: world 0, 64, 0"));
        assertTrue(output.contains("[Alice] \u00a7cPiston sticky?: true"));
        assertTrue(output.contains("[Alice] \u00a7cLaunch triggered?: Yes"));
        assertTrue(output.contains("[Bob] \u00a7cLaunch triggered?: No"));
    }

    @Test
    void launchSelfScreamsAndGoesUpWithPermissionOnly() {
        // The server strips the leading slash. Bob lacks launch.self.
        final String output = run(ALICE, "join Bob world 9 64 9", "as Alice /launch", "as Bob launch");
        assertTrue(output.contains("[Bob] <Alice> AAAAAAAAHHHH!!!"));
        // Self-launch gives the same (0, 4, 0) as a piston pushing UP. The scream is broadcast as
        // Alice's chat, so Bob sees it.
        assertEquals("(0.0, 4.0, 0.0)", velocity("Alice"));
        assertTrue(output.contains("[Bob] \u00a7cYou do not have the permission to use this command"));
        assertEquals("(0.0, 0.0, 0.0)", velocity("Bob"));
    }

    @Test
    void launchOtherPlayer() {
        // Alice holds only launch.others, so she can launch Bob, and a name that matches no joined
        // player gets the not-online reply.
        final String output = run("join Bob world 9 64 9", "join Alice world 0 64 0 launchpads.launch.others", "as Alice launch Bob",
                "as Alice launch Bobb");
        assertTrue(output.contains("[Alice] \u00a7cBobb is not online."));
        assertTrue(output.contains("<Bob> AAAAAAAAHHHH!!!"));
        assertEquals("(0.0, 4.0, 0.0)", velocity("Bob"));
        assertEquals("(0.0, 0.0, 0.0)", velocity("Alice"));
    }

    @Test
    void configListsTheFiveValuesAndChangeNames() {
        // The packed whole numbers come back through getDouble as 1.0, 4.0 and 3.0.
        final String output = run("launch config");
        assertTrue(output.contains("(Double)-Vertical speed = 1.0\n\u00a7cChange name: VERTICAL_SPEED"));
        assertTrue(output.contains("(Double)-Directional speed = 4.0\n\u00a7cChange name: DIRECTION_SPEED"));
        assertTrue(output.contains("(Boolean)-Explosion = true\n\u00a7cChange name: EXPLOSION"));
        assertTrue(output.contains("(Double)-Explosion size = 3.0\n\u00a7cChange name: EXPLOSION_SIZE"));
        assertTrue(output.contains("(Boolean)-Explosion blockdamage = false\n\u00a7cChange name: DAMAGE_TERRAIN"));
    }

    @Test
    void configChangeIsSavedAndResetRestoresDefaults() throws IOException {
        // Changed values are written as doubles, 2.0 and 5.0, while reset puts back the packed
        // file's whole numbers.
        run("launch config VERTICAL_SPEED 2", "launch config EXPLOSION_SIZE 5");
        assertTrue(Files.readString(CONFIG).contains("Vertical Speed: 2.0"));
        assertTrue(Files.readString(CONFIG).contains("Explosion size: 5.0"));
        run("launch reset");
        assertTrue(Files.readString(CONFIG).contains("Vertical Speed: 1\n"));
        assertTrue(Files.readString(CONFIG).contains("Explosion size: 3\n"));
    }

    @Test
    void configChangesKeepToTheirRanges() throws IOException {
        // 9 and 0 both give the 1-8 message and leave Vertical Speed at 1, and 11 gives the single
        // 1-10 message. "maybe" is not a boolean and leaves Explosion true, while TRUE in capitals
        // is taken.
        String output = run("launch config VERTICAL_SPEED 9", "launch config VERTICAL_SPEED 0", "launch config DIRECTION_SPEED 11",
                "launch config DIRECTION_SPEED 10.5", "launch config EXPLOSION maybe", "launch config DAMAGE_TERRAIN TRUE");
        assertEquals(2, count(output, "This value is outside range, range: 1-8."));
        assertEquals(1, count(output, "This value is outside range, range: 1-10."));
        final String config = Files.readString(CONFIG);
        assertTrue(config.contains("Vertical Speed: 1\n") && config.contains("Directional Speed: 10.5\n"));
        assertTrue(config.contains("Explosion: true\n") && config.contains("Damage terrain: true\n"));
        // A size of 11 with the default settings brings only one of the two lag warnings.
        output = run("launch config EXPLOSION_SIZE 11");
        assertTrue(output.contains("explosion calculation lag") && !output.contains("item drop lag"));
    }

    @Test
    void configAndResetNeedConfigPermission() {
        // Bob holds no permissions, so both commands are refused and nothing is changed or listed.
        final String output = run("join Bob world 9 64 9", "as Bob launch config VERTICAL_SPEED 2", "as Bob launch reset");
        assertEquals(2, count(output, "[Bob] \u00a7cYou do not have the permission to use this command"));
        assertEquals(0, count(output, "Vertical Speed"));
    }
}
