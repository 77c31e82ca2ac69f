// Stand-in for Minecraft's WalkAnimationState; the game cannot be had here.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** Once a tick: the speed eases toward the target and the stride advances by it. */
    public void update(float target, float factor) {
        speed += (target - speed) * factor;
        position += speed;
    }

    public float speed(float partialTick) { return speed; }
    public float position(float partialTick) { return position; }
}
