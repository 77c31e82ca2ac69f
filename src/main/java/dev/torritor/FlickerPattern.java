/*
 * Runs one flicker burst counted in ticks. start picks a first dip of 2 to 3 ticks, a gap of 5 to
 * 8 ticks at full light and an optional second dip of 1 to 2 ticks, all at one random dim level
 * between 0.10 and 0.28. tick advances the age until the burst ends.
 */
package dev.torritor;

import java.util.Random;

public final class FlickerPattern {
    /**
     * Age 1000 is past any duration, which is at most 13 ticks, so a new pattern starts inactive.
     */
    private int age = 1000;
    private int first;
    private int gap;
    private int second;
    private int duration;
    private float low;

    public void start(Random random) {
        age = 0;
        first = 2 + random.nextInt(2);
        gap = 5 + random.nextInt(4);
        second = random.nextBoolean() ? 1 + random.nextInt(2) : 0;
        duration = first + gap + second;
        low = 0.10F + random.nextFloat() * 0.18F;
    }

    public void tick() {
        if (age < duration) age++;
    }

    public boolean active() {
        return age < duration;
    }

    public float multiplier() {
        // For example, with a first dip of 2, a gap of 6 and a second dip of 1, ages 0, 1 and 8
        // return the dim level and ages 2 to 7 return 1.
        return active() && (age < first || second > 0 && age >= first + gap) ? low : 1F;
    }

    public void reset() {
        age = 1000;
        duration = 0;
    }
}
