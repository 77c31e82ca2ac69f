/*
 * Runs the game in a child JVM for each launch, feeds it text commands on standard input, and
 * asserts on its printed lines, the files it writes under the temporary game directory, and its
 * screenshots. Each test gets a fresh empty @TempDir, so config/torritor.json and options.txt are
 * absent unless the test writes them. Some tests launch twice in the same directory to see what
 * the first run saved. matching filters printed lines by prefix, and config parses the saved
 * config.
 */
package dev.torritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the stand-in game as a person would: command lines in, printed lines and files out. */
class LauncherTest {
    @TempDir
    Path game;

    /** Starts the game in the directory, types the commands, and returns what it printed. */
    static List<String> launch(Path dir, String... commands) throws Exception {
        // Without an X display the test is skipped, not failed.
        assumeTrue(System.getenv("DISPLAY") != null, "the game needs a display: run under xvfb-run");
        // The child uses the same java executable and classpath as the test, so it loads this
        // build's classes.
        var process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main")
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin after the commands ends the command list; waitFor has no timeout, so the
        // game must exit on its own.
        try (var in = process.getOutputStream()) {
            in.write(String.join("\n", commands).getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so a full pipe cannot stall the child; stderr is
        // discarded.
        var out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        assertEquals(0, process.waitFor());
        // Any line starting with error fails the run, with the whole output as the message.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("error")), out.toString());
        return out;
    }

    static List<String> matching(List<String> out, String prefix) {
        return out.stream().filter(line -> line.startsWith(prefix)).toList();
    }

    private JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(game.resolve("config/torritor.json"))).getAsJsonObject();
    }

    @Test
    void toggleDropsMenuPressesAndDeathTurnsItOff() throws Exception {
        var out = launch(game, "key f", "tick", "key f", "tick 2",
                "screen open", "key f", "tick", "screen close", "tick 2",
                "key f", "tick", "die", "tick", "respawn", "tick", "key f", "tick");
        // The press under an open screen shows nothing, and die switches the lamp off silently, so
        // the press after respawn switches it on: four messages and four sounds, none for the
        // death.
        assertEquals(List.of("action bar: Flashlight on", "action bar: Flashlight off",
                "action bar: Flashlight on", "action bar: Flashlight on"), matching(out, "action bar"));
        assertEquals(List.of("sound torritor:switch_on volume 0.18", "sound torritor:switch_off volume 0.18",
                "sound torritor:switch_on volume 0.18", "sound torritor:switch_on volume 0.18"), matching(out, "sound"));
    }

    @Test
    void brightnessStepsAreSavedAndOppositePressesCancel() throws Exception {
        var out = launch(game, "key equal", "tick", "key minus", "key equal", "tick",
                "key minus", "key minus", "tick");
        // From 120%, one step up shows 130%; a minus and an equal in the same tick cancel and show
        // nothing; two minuses in one tick go down to 110%, with a single message.
        assertEquals(List.of("action bar: Flashlight brightness: 130%", "action bar: Flashlight brightness: 110%"),
                matching(out, "action bar"));
        // The last level is saved as a fraction.
        assertEquals(1.1, config().get("brightness").getAsDouble());
    }

    @Test
    void setupMovesOldBindingsAndFreesFOnlyWhenAllowed() throws Exception {
        var options = game.resolve("options.txt");
        // Dimmer and brighter start on the old bracket keys.
        Files.writeString(options, "key_key.torritor.dimmer:left_bracket\nkey_key.torritor.brighter:right_bracket\n");
        // Minus now dims, from 120% to 110%, so the dimmer binding was moved off left_bracket.
        assertEquals(List.of("action bar: Flashlight brightness: 110%"), matching(launch(game, "key minus", "tick"), "action bar"));
        // The offhand swap moves to g, which frees f for the toggle; dimmer and brighter move to
        // minus and equal.
        assertEquals(List.of("key_key.swapOffhand:g", "key_key.torritor.toggle:f",
                "key_key.torritor.dimmer:minus", "key_key.torritor.brighter:equal"), Files.readAllLines(options));

        Files.writeString(options, "key_key.swapOffhand:f\nkey_key.torritor.dimmer:k\n");
        Files.writeString(game.resolve("config/torritor.json"), "{\"moveOffhandToG\": false}");
        launch(game);
        // With moveOffhandToG false, the offhand swap on f and a custom dimmer key, the file is
        // left exactly as written.
        assertEquals("key_key.swapOffhand:f\nkey_key.torritor.dimmer:k\n", Files.readString(options));
    }

    @Test
    void configIsClampedAndHumIsForcedOff() throws Exception {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/torritor.json"), """
                {"intensity": 50, "outerAngleDegrees": 8, "innerAngleDegrees": 12, "humEnabled": true,
                 "humVolume": 0.5, "shadowSteps": 100, "maxLights": 0,
                 "monsterMinIntervalSeconds": 30, "monsterMaxIntervalSeconds": 10}""");
        launch(game);
        var config = config();
        // Intensity 50 falls to 20; the inner angle of 12 ends at 7, below the outer angle of 8;
        // shadowSteps 100 falls to 64; maxLights 0 rises to 1; the maximum monster interval of 10
        // is raised to the minimum of 30.
        assertEquals(20.0, config.get("intensity").getAsDouble());
        assertEquals(7.0, config.get("innerAngleDegrees").getAsDouble());
        // The hum stays off with zero volume, whatever the file asked for.
        assertFalse(config.get("humEnabled").getAsBoolean());
        assertEquals(0.0, config.get("humVolume").getAsDouble());
        assertEquals(64, config.get("shadowSteps").getAsInt());
        assertEquals(1, config.get("maxLights").getAsInt());
        assertEquals(30.0, config.get("monsterMaxIntervalSeconds").getAsDouble());
    }

    @Test
    void legacyConfigIsReadAndAnEmptyOneKeepsTheDefaults() throws Exception {
        Files.createDirectories(game.resolve("config"));
        // Only the old gflash.json exists, and its range is carried into the new file.
        Files.writeString(game.resolve("config/gflash.json"), "{\"range\": 50}");
        launch(game);
        assertEquals(50.0, config().get("range").getAsDouble());

        // An empty torritor.json gives the defaults, range 32 and intensity 5, not the legacy 50.
        Files.writeString(game.resolve("config/torritor.json"), "");
        launch(game);
        assertEquals(32.0, config().get("range").getAsDouble());
        assertEquals(5.0, config().get("intensity").getAsDouble());
    }

    @Test
    void aMonsterNearTheLitLampMakesItFlicker() throws Exception {
        // The monster spawns near the lit lamp, and 400 ticks give the flicker time to start.
        var out = launch(game, "key f", "mob 3.5 64 3.5", "tick 400");
        assertTrue(out.contains("sound torritor:electrical_fault volume 0.14"), out.toString());
        // The dip reaches the server as a request with a gain below 0.3, so other players see it
        // too.
        assertTrue(out.stream().anyMatch(line -> line.matches(
                "packet server from me <- LampRequest\\[enabled=true, gain=0\\.[0-2].*")), out.toString());
    }

    @Test
    void noFlickerWithTheMonsterOutOfRangeOrFlickerOff() throws Exception {
        // At 20.5 on x the monster is out of range.
        var far = launch(game, "key f", "mob 20.5 64 0.5", "tick 400");
        assertEquals(List.of(), matching(far, "sound torritor:electrical_fault"));
        Files.writeString(game.resolve("config/torritor.json"), "{\"monsterFlicker\": false}");
        var off = launch(game, "key f", "mob 3.5 64 3.5", "tick 400");
        assertEquals(List.of(), matching(off, "sound torritor:electrical_fault"));
        // No request with a gain below 1 appears either, so the lamp never dipped.
        assertFalse(off.stream().anyMatch(line -> line.contains("gain=0.")), off.toString());
    }

    @Test
    void leavingClearsTheLampAndWhatOthersShowed() throws Exception {
        var out = launch(game, "player Alex 3.5 64 8.5", "lamp Alex on", "key f", "tick",
                "leave", "tick", "join", "tick 3", "key f", "tick");
        assertEquals(List.of("action bar: Flashlight on", "action bar: Flashlight on"), matching(out, "action bar"));
        // Alex's lamp is replayed on joining, and the cleared client hears it switch on again.
        assertEquals(2, matching(out, "sound torritor:switch_on volume 0.18 at").size());
    }

    @Test
    void lampsAreSharedBetweenPlayers() throws Exception {
        var out = launch(game, "player Alex 3.5 64 8.5", "lamp Alex on 0.5", "tick", "key f", "tick 3");
        // The game's ids hash OfflinePlayer: followed by the name, unlike the ids built by
        // LampSharingTest's join.
        var alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        var me = UUID.nameUUIDFromBytes("OfflinePlayer:me".getBytes(StandardCharsets.UTF_8));
        // Order matters: Alex's request is broadcast to me and to Alex, and Alex's switch-on sound
        // plays at his position. Then me's client sends its off state, and the key press plays the
        // local sound, which has no position, and shows the action bar before the on request goes
        // out and is broadcast.
        assertEquals(List.of(
                "packet server from Alex <- LampRequest[enabled=true, gain=0.5]",
                "packet me <- LampUpdate[player=" + alex + ", enabled=true, gain=0.5]",
                "packet Alex <- LampUpdate[player=" + alex + ", enabled=true, gain=0.5]",
                "sound torritor:switch_on volume 0.18 at 3.50 65.42 8.50",
                "packet server from me <- LampRequest[enabled=false, gain=1.0]",
                "sound torritor:switch_on volume 0.18",
                "action bar: Flashlight on",
                "packet server from me <- LampRequest[enabled=true, gain=1.0]",
                "packet me <- LampUpdate[player=" + me + ", enabled=true, gain=1.0]",
                "packet Alex <- LampUpdate[player=" + me + ", enabled=true, gain=1.0]"), out);
    }

    @Test
    void theBeamLightsTheWallAndLeavesThePlainSceneWhenOff() throws Exception {
        // Thirty frames are drawn before each screenshot.
        launch(game, "key f", "tick", "frame 30", "screenshot beam.png", "key f", "tick", "frame 30", "screenshot plain.png");
        var beam = ImageIO.read(new File(game.toFile(), "beam.png"));
        var plain = ImageIO.read(new File(game.toFile(), "plain.png"));
        // The grey of the unlit wall.
        int wall = 0x808080;
        assertEquals(wall, plain.getRGB(430, 200) & 0xFFFFFF);
        assertEquals(wall, plain.getRGB(20, 20) & 0xFFFFFF);
        // A second surface in the plain scene, darker than the wall.
        assertEquals(0x4C4C4C, plain.getRGB(700, 400) & 0xFFFFFF);
        // This corner stays unlit with the beam on.
        assertEquals(wall, beam.getRGB(20, 20) & 0xFFFFFF);
        var lit = beam.getRGB(430, 200);
        // Red above 200 and blue above 128, read from the packed ARGB int, mark the pixel as lit.
        assertTrue((lit >> 16 & 255) > 200 && (lit & 255) > 128, Integer.toHexString(lit));
        // The block casts a shadow on the wall beside its edge.
        assertEquals(wall, beam.getRGB(458, 350) & 0xFFFFFF);
    }
}
