/*
 * Holds the client flashlight's settings and its smoothed runtime state. loadConfig reads the JSON
 * settings, clamps their numbers and writes them back; saveConfig stores them after a brightness
 * change. update runs each render frame and eases the beam direction toward the view vector, ramps
 * the lamp's on level and follows the flicker gain. Other classes read enabled, config, power()
 * and the x, y and z direction as shared static state, and reset clears the runtime values when no
 * world is loaded.
 */
package dev.torritor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;

import org.joml.Vector3f;

public final class FlashlightState {
    /**
     * The initial values act as defaults; Gson creates the object with the no-arg constructor, so
     * fields missing from the JSON keep these values.
     */
    public static final class Config {
        public double intensity = 5.0;
        public double brightness = Brightness.DEFAULT;
        public boolean highlightProtection = true;
        public double range = 32.0;
        public double outerAngleDegrees = 25.0;
        public double innerAngleDegrees = 12.0;
        public double beamWidth = 1.35;
        public double edgeSoftness = 0.70;
        public boolean movementSway = true;
        public double movementSwayStrength = 1.0;
        public double aimResponse = 13.0;
        public double sway = 0.008;
        public boolean moveOffhandToG = true;
        public boolean soundEnabled = true;
        public boolean humEnabled = false;
        public double switchVolume = 0.18;
        public double humVolume = 0.0;
        public double glitchVolume = 0.14;
        public boolean monsterFlicker = true;
        public double monsterRadius = 16.0;
        public double monsterMinIntervalSeconds = 12.0;
        public double monsterMaxIntervalSeconds = 28.0;
        public double warmth = 0.65;
        public double idleFlicker = 0.012;
        public int shadowSteps = 48;
        public int maxLights = 4;
    }

    public static boolean enabled;
    public static Config config = new Config();

    /**
     * Smoothed beam direction, kept at unit length by update and read through x(), y() and z().
     */
    private static final Vector3f direction = new Vector3f(0F, 0F, -1F);
    /**
     * System.nanoTime of the previous frame; zero means there was no previous frame, so the next
     * update uses a fixed step of 0.016 seconds.
     */
    private static long previous;
    /**
     * Fade level between 0 (off) and 1 (on), moved toward the enabled state by update.
     */
    private static float power;
    private static float fearGain = 1F;
    private static boolean initialized;

    private FlashlightState() {
    }

    public static void loadConfig() {
        var file = FMLPaths.CONFIGDIR.get().resolve("torritor.json");
        var gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Fall back to the legacy config file when the current one is missing.
            var readFrom = Files.exists(file) ? file : file.resolveSibling("gflash.json");
            // The legacy file is only read. The result is always written to torritor.json,
            // so the legacy file is ignored after the first load.
            if (Files.exists(readFrom)) {
                var read = gson.fromJson(Files.readString(readFrom), Config.class);
                // If Gson returns null, the config object already in place is kept.
                if (read != null) config = read;
            }
            config.intensity = clamp(config.intensity, 0.1, 20.0);
            config.brightness = Brightness.sanitize(config.brightness);
            config.range = clamp(config.range, 4.0, 96.0);
            config.outerAngleDegrees = clamp(config.outerAngleDegrees, 8.0, 55.0);
            // The inner angle is capped one degree below the outer angle that was just clamped, so
            // an outer angle of 20 and an inner angle of 30 give an inner angle of 19.
            config.innerAngleDegrees = clamp(config.innerAngleDegrees, 1.0, config.outerAngleDegrees - 1.0);
            config.beamWidth = clamp(config.beamWidth, 0.6, 2.0);
            config.edgeSoftness = clamp(config.edgeSoftness, 0.0, 1.0);
            config.movementSwayStrength = clamp(config.movementSwayStrength, 0.0, 2.5);
            config.aimResponse = clamp(config.aimResponse, 2.0, 80.0);
            config.sway = clamp(config.sway, 0.0, 0.05);
            config.switchVolume = clamp(config.switchVolume, 0.0, 1.0);
            // Hum is forced off with zero volume on every load, whatever the file says.
            config.humEnabled = false;
            config.humVolume = 0.0;
            config.glitchVolume = clamp(config.glitchVolume, 0.0, 1.0);
            config.monsterRadius = clamp(config.monsterRadius, 4.0, 48.0);
            config.monsterMinIntervalSeconds = clamp(config.monsterMinIntervalSeconds, 5.0, 120.0);
            // The maximum interval cannot fall below the clamped minimum, so a minimum of 30 and a
            // maximum of 20 give a maximum of 30.
            config.monsterMaxIntervalSeconds = clamp(
                    config.monsterMaxIntervalSeconds,
                    config.monsterMinIntervalSeconds, 180.0);
            config.warmth = clamp(config.warmth, 0.0, 1.0);
            config.idleFlicker = clamp(config.idleFlicker, 0.0, 0.03);
            // The int fields are clamped inline because clamp works on doubles: shadow steps from
            // 0 to 64 and lights from 1 to 8.
            config.shadowSteps = Math.max(0, Math.min(64, config.shadowSteps));
            config.maxLights = Math.max(1, Math.min(8, config.maxLights));
            Files.createDirectories(file.getParent());
            // Writing back stores the clamped values and creates torritor.json when only the
            // legacy file or no file existed.
            Files.writeString(file, gson.toJson(config));
        } catch (Exception e) {
            // A failure while reading, parsing or writing is only logged; the config keeps the
            // values it had when the exception was thrown, and any clamps after that point are
            // skipped.
            LogUtils.getLogger().warn("TorriTor config: using available/default settings", e);
        }
    }

    public static void saveConfig() {
        var file = FMLPaths.CONFIGDIR.get().resolve("torritor.json");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(config));
        } catch (Exception e) {
            LogUtils.getLogger().warn("TorriTor: could not save brightness/config", e);
        }
    }

    /**
     * A value that is not finite falls to the low bound, so a NaN range becomes 4.
     */
    private static double clamp(double n, double lo, double hi) {
        return Double.isFinite(n) ? Math.max(lo, Math.min(hi, n)) : lo;
    }

    public static void reset() {
        enabled = false;
        power = 0F;
        fearGain = 1F;
        previous = 0L;
        initialized = false;
    }

    /**
     * Called once per rendered frame. Nothing is smoothed while the game is paused, but previous
     * still advances, so the next frame does not see a long gap.
     */
    public static void update() {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            reset();
            return;
        }
        var now = System.nanoTime();
        // Frame time in seconds, capped at 0.1, so a 250 ms hitch counts as 0.1 and the beam does
        // not jump.
        var delta = previous == 0L ? 0.016F : (float) Math.min((now - previous) / 1_000_000_000.0, 0.1);
        previous = now;
        var target = mc.player.getViewVector(mc.getTimer().getGameTimeDeltaPartialTick(false)).toVector3f();
        // The first frame after a reset snaps the direction to the view instead of sweeping from
        // the old direction.
        if (!initialized) {
            direction.set(target);
            initialized = true;
        }
        if (!mc.isPaused()) {
            // Frame-rate independent exponential smoothing toward the view direction.
            var alpha = (float) (1.0 - Math.exp(-config.aimResponse * delta));
            // With aimResponse 13 and a 60 fps delta of about 0.0167, alpha is about 0.19, so each
            // frame closes roughly a fifth of the remaining gap.
            direction.lerp(target, alpha);
            // Lerping between nearly opposite vectors can leave a near-zero vector, so the
            // direction snaps to the target to give normalize a usable length.
            if (direction.lengthSquared() < 0.01F) direction.set(target);
            direction.normalize();
            // The same exponential easing with a rate of 24 per second for the on/off fade and 55
            // for the flicker gain, so flicker dips appear faster than a switch fades.
            power += ((enabled ? 1F : 0F) - power) * (float) (1.0 - Math.exp(-24.0F * delta));
            fearGain += (MonsterFlicker.multiplier() - fearGain) * (float) (1.0 - Math.exp(-55.0F * delta));
        }
    }

    public static double power() {
        // Zero when the player is absent, dead or a spectator; otherwise fade times flicker gain
        // times intensity, so a fully lit lamp with no flicker at intensity 5 gives 5.
        return isVisible() ? power * fearGain * config.intensity : 0.0;
    }

    public static boolean isVisible() {
        var mc = Minecraft.getInstance();
        return mc.player != null && mc.level != null
                && mc.player.isAlive() && !mc.player.isSpectator();
    }

    public static double x() { return direction.x; }
    public static double y() { return direction.y; }
    public static double z() { return direction.z; }
}
