// Stand-in for Minecraft's Vec3; the game cannot be had here.
package net.minecraft.world.phys;

import org.joml.Vector3f;

/**
 * An immutable double-precision 3D vector; each operation returns a new instance and leaves the
 * receiver unchanged.
 */
public class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 add(Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vec3 subtract(Vec3 other) {
        return add(-other.x, -other.y, -other.z);
    }

    public Vec3 scale(double factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    /** A vector too short to have a direction normalizes to zero. */
    public Vec3 normalize() {
        var length = Math.sqrt(lengthSqr());
        return length < 1.0E-4 ? new Vec3(0.0, 0.0, 0.0) : scale(1.0 / length);
    }

    public Vec3 cross(Vec3 o) {
        return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public double distanceToSqr(Vec3 other) {
        return subtract(other).lengthSqr();
    }

    public Vector3f toVector3f() {
        return new Vector3f((float) x, (float) y, (float) z);
    }
}
