/*
 * Checks pure helpers with no game running: Brightness clamps and steps a level, FlickerPattern
 * plays a run of dips drawn from a Random, and LampMotion turns movement into a sway sample. The
 * flicker test drives the pattern with a scripted Random, so its dips land on known ticks.
 */
package dev.torritor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The rules that need no host: brightness, the flicker pattern and the lamp's sway. */
class RulesTest {
    @Test
    void brightnessSanitizesAndStepsInTenths() {
        // NaN and infinity become 1.2, and other values clamp to the range 0.2 to 3.0.
        assertEquals(1.2, Brightness.sanitize(Double.NaN));
        assertEquals(1.2, Brightness.sanitize(Double.POSITIVE_INFINITY));
        assertEquals(0.2, Brightness.sanitize(-4.0));
        assertEquals(3.0, Brightness.sanitize(7.0));
        assertEquals(1.5, Brightness.step(1.2, 3));
        // 0.21 stepped once lands on 0.3, a whole tenth; 2.95 caps at 3.0; NaN is sanitized to 1.2
        // before stepping to 1.3.
        assertEquals(0.3, Brightness.step(0.21, 1));
        assertEquals(3.0, Brightness.step(2.95, 1));
        assertEquals(1.3, Brightness.step(Double.NaN, 1));
    }

    @Test
    void flickerDimsItsDipsThenEndsAndResets() {
        var pattern = new FlickerPattern();
        assertFalse(pattern.active());
        // first 2, gap 6, second 1, low 0.10.
        pattern.start(new Random() {
            // The pattern may draw at most three ints, or the array runs out.
            private final int[] ints = {0, 1, 0};
            private int next;

            @Override public int nextInt(int bound) { return ints[next++]; }
            @Override public boolean nextBoolean() { return true; }
            @Override public float nextFloat() { return 0F; }
        });
        List<Integer> dimmed = new ArrayList<>();
        for (int tick = 0; pattern.active(); tick++) {
            if (pattern.multiplier() < 1F) dimmed.add(tick);
            pattern.tick();
        }
        // The first dip covers ticks 0 and 1, a six-tick gap follows, and the second dip lands on
        // tick 8.
        assertEquals(List.of(0, 1, 8), dimmed);
        assertEquals(1F, pattern.multiplier());
        pattern.start(new Random(1));
        // reset ends a started pattern at once and restores full strength.
        pattern.reset();
        assertFalse(pattern.active());
        assertEquals(1F, pattern.multiplier());
    }

    @Test
    void swayIsZeroWithoutSpeedOrStrideAndSprintScalesIt() {
        var zero = new LampMotion.Sample(0F, 0F, 0F, 0F, 0F);
        assertEquals(zero, LampMotion.sample(1F, 0F, true, 1F));
        assertEquals(zero, LampMotion.sample(Float.NaN, 1F, false, 1F));
        var walk = LampMotion.sample(1F, 0.5F, false, 1F);
        var sprint = LampMotion.sample(1F, 0.5F, true, 1F);
        // Sprinting scales both sway axes by 1.75.
        assertEquals(walk.side() * 1.75F, sprint.side(), 1e-6F);
        assertEquals(walk.vertical() * 1.75F, sprint.vertical(), 1e-6F);
    }
}
