// Stand-in for Minecraft's Entity; the game cannot be had here.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    private final double eyeHeight;
    public double x;
    public double y;
    public double z;
    /** Yaw and pitch in degrees: yaw 0 looks toward +Z, positive pitch looks down. */
    public float yRot;
    public float xRot;
    public boolean alive = true;
    public boolean onGround = true;
    public boolean sprinting;

    public Entity(UUID uuid, double eyeHeight) {
        this.uuid = uuid;
        this.eyeHeight = eyeHeight;
    }

    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getZ() { return z; }
    public double getEyeY() { return y + eyeHeight; }
    public boolean isAlive() { return alive; }
    public boolean onGround() { return onGround; }
    public boolean isSprinting() { return sprinting; }

    /** The stand-in world has no vehicles, water or elytra. */
    public boolean isPassenger() { return false; }
    public boolean isSwimming() { return false; }
    public boolean isFallFlying() { return false; }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getViewVector(float partialTick) {
        var yaw = Math.toRadians(yRot);
        var pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) {
        return new Vec3(x, y, z).distanceToSqr(new Vec3(other.x, other.y, other.z));
    }

    /** Every entity here is player sized: 0.6 wide and 1.8 tall, standing on its position. */
    public AABB getBoundingBox() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }
}
