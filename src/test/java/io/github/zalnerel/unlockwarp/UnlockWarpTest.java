/*
 * Drives the plug-in that plugin.yml names end to end: each run call builds a new Server over the
 * temporary folder, feeds it console lines and returns what it printed. Tests then check that text
 * and the YAML files left in plugins/UnlockWarp. Files persist between runs within one test, but
 * operators and positions start over, and each player starts at world 0 0 0.
 */
package io.github.zalnerel.unlockwarp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnlockWarpTest {

    @TempDir
    File folder;

    // Starts the stand-in server in the temporary folder, feeds it console lines and returns what it printed.
    private String run(String... lines) throws Exception {
        // Restored in finally so that a failing run cannot leave later output going into this
        // buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // UTF-8 on both the writing and the reading side keeps the section signs of colour codes
        // intact.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            // The loop ends at the end of input, so onDisable has run before this returns.
            new Server(folder).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads the file afresh from disk, so checks see what the plug-in saved.
     */
    private FileConfiguration data(String name) throws Exception {
        FileConfiguration yaml = new YamlConfiguration();
        yaml.load(new File(folder, "plugins/UnlockWarp/" + name));
        return yaml;
    }

    @Test
    void enableCopiesMissingFilesKeepsExistingOnesAndWritesDefaults() throws Exception {
        File dataFolder = new File(folder, "plugins/UnlockWarp");
        dataFolder.mkdirs();
        Files.writeString(new File(dataFolder, "config.yml").toPath(), "config:\n  range: 7\n");
        Files.writeString(new File(dataFolder, "waypoints.yml").toPath(), "");
        run();
        assertEquals(7, data("config.yml").getInt("config.range"));
        assertTrue(data("waypoints.yml").contains("waypoint.num"));
        assertTrue(new File(dataFolder, "unlocked.yml").exists());
        // A file that fails to load leaves the others as they are on disk.
        Files.writeString(new File(dataFolder, "config.yml").toPath(), "config:\n\trange: 7\n");
        Files.writeString(new File(dataFolder, "unlocked.yml").toPath(), "unlocked:\n  home:\n    Steve: 1\n");
        run("Steve move 0 0 0");
        assertTrue(data("unlocked.yml").contains("unlocked.home.Steve"));
    }

    @Test
    void helpShowsForNoArgumentsAndForHelp() throws Exception {
        String out = run("Alex /uwarp", "Alex /uwarp help");
        // Limit -1 keeps a trailing empty piece, so two occurrences always give three pieces, even
        // when the phrase ends the output.
        assertEquals(2, out.split("Shows this help menu.", -1).length - 1);
    }

    @Test
    void setRecordsTheWorldAndPosition() throws Exception {
        assertTrue(run("op Alex", "Alex move 100 64 100", "Alex /uwarp set Home").contains("Successfully added warp"));
        FileConfiguration waypoints = data("waypoints.yml");
        // The warp is named Home but read under home, so stored names are expected in lower case.
        assertEquals("world", waypoints.getString("waypoint.home.world"));
        assertEquals(100.0, waypoints.getDouble("waypoint.home.x"));
        assertEquals(64.0, waypoints.getDouble("waypoint.home.y"));
        assertEquals(100.0, waypoints.getDouble("waypoint.home.z"));
    }

    @Test
    void setNeedsANameAndThePermission() throws Exception {
        assertTrue(run("op Alex", "Alex /uwarp set").contains("Please include the name."));
        // A new server keeps no operators, so Steve's set must be refused.
        assertTrue(run("Steve /uwarp set Home").contains("Warp does not exist!"));
        assertFalse(data("waypoints.yml").contains("waypoint.home"));
    }

    @Test
    void removeDeletesTheWarp() throws Exception {
        String out = run("op Alex", "Alex /uwarp set Home", "Alex /uwarp remove Home", "Alex /uwarp Home");
        assertTrue(out.contains("Successfully removed warp"));
        // endsWith checks that the reply to the final warp attempt is the last line printed.
        assertTrue(out.endsWith("Warp does not exist!\n"));
    }

    @Test
    void removeKeepsTheOtherWarpsUnlockable() throws Exception {
        String out = run("op Alex", "Alex move 100 0 0", "Alex /uwarp set A", "Alex move 500 0 0", "Alex /uwarp set B",
                "Alex /uwarp remove A", "Steve move 500 0 10", "Steve move 10 0 0");
        // B is 10 blocks from Steve's first stop, and the text carries the sender prefix and the
        // BLUE and WHITE codes.
        assertTrue(out.contains("[Steve] " + "\u00a79[uWarp]\u00a7f You unlocked the /uWarp B"));
        assertFalse(out.contains("/uWarp A"));
    }

    @Test
    void moveUnlocksOnlyStrictlyWithinTheRange() throws Exception {
        // Home sits at 0 0 0, so 20 10 20 is exactly 30 blocks away (squared distance 900) and
        // must not unlock, while 20 10 19 gives 861, just inside.
        String out = run("op Alex", "Alex /uwarp set Home", "Steve move 20 10 20");
        assertFalse(out.contains("You unlocked"));
        assertTrue(run("Steve move 20 10 19").contains("You unlocked the /uWarp Home"));
        assertTrue(data("unlocked.yml").contains("unlocked.home.Steve"));
    }

    @Test
    void warpTeleportsOnlyOnceUnlocked() throws Exception {
        // At 120 64 110 Steve is about 22 blocks from Home (squared distance 500), which unlocks
        // it, and moving to 0 64 0 first means the printed teleport shows a real move.
        String out = run("op Alex", "Alex move 100 64 100", "Alex /uwarp set Home", "Steve /uwarp Home",
                "Steve move 120 64 110", "Steve move 0 64 0", "Steve /uwarp Home");
        assertTrue(out.contains("You have not unlocked this warp!"));
        assertTrue(out.contains("Steve now at world 100.0 64.0 100.0"));
        assertTrue(out.endsWith("Successfully teleported\n"));
    }

    @Test
    void consoleIsRefused() throws Exception {
        // The console sender is not a Player, so the command must refuse it.
        assertTrue(run("console /uwarp").contains("can only be ran from in game"));
    }
}
