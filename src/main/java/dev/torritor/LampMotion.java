/*
 * Computes small walking-sway offsets for the lamp from a stride value: yaw, pitch and side,
 * vertical and forward offsets, built from sine and cosine waves at the stride rate and at twice
 * that rate. Speed is clamped to 0..1 and strength to 0..2.5; they are multiplied together, and
 * sprinting adds 75 percent.
 */
package dev.torritor;

public final class LampMotion {
    private LampMotion() {
    }

    public record Sample(float yaw, float pitch, float side, float vertical, float forward) {
    }

    public static Sample sample(float stride, float speed, boolean sprinting, float strength) {
        var amount = Float.isFinite(speed) ? Math.clamp(speed, 0F, 1F) : 0F;
        var scale = Float.isFinite(strength) ? Math.clamp(strength, 0F, 2.5F) : 1F;
        var amplitude = amount * scale * (sprinting ? 1.75F : 1F);
        // A zero amplitude or a stride that is not finite returns an all-zero sample, so the lamp
        // stays still.
        if (amplitude <= 0F || !Float.isFinite(stride)) {
            return new Sample(0F, 0F, 0F, 0F, 0F);
        }
        var phase = stride * 0.85;
        return new Sample(
                (float) Math.sin(phase) * 0.018F * amplitude,
                (float) Math.sin(phase * 2.0 + 0.35) * 0.026F * amplitude,
                (float) Math.sin(phase) * 0.028F * amplitude,
                ((float) Math.cos(phase * 2.0) - 0.2F) * 0.02F * amplitude,
                (float) Math.sin(phase * 2.0 - 0.6) * 0.01F * amplitude
        );
    }
}
