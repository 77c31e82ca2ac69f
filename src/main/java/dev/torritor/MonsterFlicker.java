/*
 * Makes the flashlight glitch when hostile mobs are near. tick runs each client tick and rescans
 * every 10 ticks for living Enemy mobs within the configured radius. While any are near, it counts
 * down a cooldown, then starts a FlickerPattern and plays the glitch sound. multiplier passes the
 * pattern's dim level to FlashlightState and to the lamp sync, and reset clears everything when
 * the lamp is off, not visible or the feature is disabled.
 */
package dev.torritor;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

public final class MonsterFlicker {
    private static final Random RANDOM = new Random();
    private static final FlickerPattern PATTERN = new FlickerPattern();
    private static boolean nearby;
    private static int scan;
    private static int cooldown;

    private MonsterFlicker() {
    }

    public static float multiplier() {
        return PATTERN.multiplier();
    }

    public static void reset() {
        PATTERN.reset();
        nearby = false;
        scan = 0;
        cooldown = 0;
    }

    public static void tick() {
        var mc = Minecraft.getInstance();
        if (!FlashlightState.enabled || !FlashlightState.isVisible()
                || !FlashlightState.config.monsterFlicker) {
            reset();
            return;
        }
        if (mc.isPaused()) return;
        PATTERN.tick();

        // Rescan for hostile mobs every 10 ticks.
        if (scan-- <= 0) {
            scan = 9;
            var r = FlashlightState.config.monsterRadius;
            // The inflated bounding box gathers candidates, and the squared-distance test limits
            // them to a sphere of radius r around the player.
            nearby = !mc.level.getEntitiesOfClass(Mob.class,
                    mc.player.getBoundingBox().inflate(r),
                    mob -> mob instanceof Enemy && mob.isAlive()
                            && mc.player.distanceToSqr(mob) <= r * r).isEmpty();
        }
        // With no mob in range, both the cooldown and any running burst are cleared, so the next
        // detection starts a fresh delay.
        if (!nearby) {
            cooldown = 0;
            PATTERN.reset();
            return;
        }
        // The first detection arms a random delay of 80 to 200 ticks; after each burst the next
        // delay comes from the configured interval, so 12 to 28 seconds gives 240 to 560 ticks.
        if (cooldown == 0) {
            cooldown = 80 + RANDOM.nextInt(121);
        } else if (--cooldown == 0) {
            PATTERN.start(RANDOM);
            FlashlightAudio.playGlitch();
            var lo = FlashlightState.config.monsterMinIntervalSeconds;
            var hi = FlashlightState.config.monsterMaxIntervalSeconds;
            cooldown = (int) Math.round((lo + RANDOM.nextDouble() * (hi - lo)) * 20.0);
        }
    }
}
