/*
 * Keeps the flashlight brightness finite and between 0.2 and 3.0, falling back to 1.2 when not
 * finite, and moves it in steps of 0.1 rounded to tenths.
 */
package dev.torritor;

public final class Brightness {
    public static final double DEFAULT = 1.2;

    private Brightness() {
    }

    public static double sanitize(double value) {
        return Double.isFinite(value) ? Math.clamp(value, 0.2, 3.0) : DEFAULT;
    }

    public static double step(double value, int steps) {
        var next = sanitize(value) + steps * 0.1;
        return sanitize(Math.round(next * 10.0) / 10.0);
    }
}
