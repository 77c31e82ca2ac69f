/*
 * Turns each living, non-spectator player with a lit lamp into a lamp position and beam direction
 * in view space for the flashlight renderer. The local player's power and aim come from
 * FlashlightState, while other players use their received gain and look vector. An optional
 * walking sway shifts and tilts the lamp. Lamps beyond range plus 8 blocks are dropped, and the
 * rest are sorted nearest first and capped at maxLights.
 */
package dev.torritor.render;

import dev.torritor.ClientLampStates;
import dev.torritor.FlashlightState;
import dev.torritor.LampMotion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A player's lamp in view space, with its power and squared distance to the camera. */
public record PlayerLamp(Vector3f source, Vector3f direction, float power, double distance) {
    public static List<PlayerLamp> collect(Camera camera, Matrix4f view, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        List<PlayerLamp> result = new ArrayList<>();
        if (mc.level == null || mc.player == null) return result;
        Vec3 cameraPos = camera.getPosition();
        for (Player player : mc.level.players()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            boolean self = player == mc.player;
            Float remote = self ? null : ClientLampStates.gain(player.getUUID());
            // A remote player with no known gain gets power 0 and is skipped just below; a known
            // gain is scaled by the configured intensity.
            float power = self ? (float) FlashlightState.power()
                    : (remote == null ? 0f : (float) FlashlightState.config.intensity * remote);
            if (power < 0.0001f) continue;
            Vec3 direction = self
                ? new Vec3(FlashlightState.x(), FlashlightState.y(), FlashlightState.z())
                : player.getViewVector(partialTick);
            // The lamp sits to the player's right, slightly below and in front of the eyes.
            Vec3 right = new Vec3(-direction.z, 0.0, direction.x);
            // Looking straight up or down makes the horizontal right vector nearly zero, so the x
            // axis is used instead of normalizing a near-zero vector.
            if (right.lengthSqr() < 0.001) right = new Vec3(1.0, 0.0, 0.0);
            else right = right.normalize();
            Vec3 up = right.cross(direction).normalize();
            Vec3 source = player.getEyePosition(partialTick)
                    .add(right.scale(0.24))
                    .add(0.0, -0.20, 0.0)
                    .add(direction.scale(0.15));
            if (FlashlightState.config.movementSway && player.onGround()
                    && !player.isPassenger() && !player.isSwimming() && !player.isFallFlying()) {
                LampMotion.Sample motion = LampMotion.sample(
                        player.walkAnimation.position(partialTick),
                        player.walkAnimation.speed(partialTick), player.isSprinting(),
                        (float) FlashlightState.config.movementSwayStrength);
                source = source.add(right.scale(motion.side()))
                        .add(up.scale(motion.vertical()))
                        .add(direction.scale(motion.forward()));
                direction = direction.add(right.scale(motion.yaw()))
                        .add(up.scale(motion.pitch())).normalize();
            }
            double distance = source.distanceToSqr(cameraPos);
            // Compares squared distances against (range + 8)²: with a range of 24, a lamp up to 32
            // blocks away, a squared distance of 1024, is kept.
            if (distance > Math.pow(FlashlightState.config.range + 8.0, 2.0)) continue;
            // The source is made camera-relative and then moved into view space; the direction
            // goes through transformDirection, so translation does not affect it.
            Vector3f origin = source.subtract(cameraPos).toVector3f();
            view.transformPosition(origin);
            Vector3f forward = direction.toVector3f();
            view.transformDirection(forward).normalize();
            result.add(new PlayerLamp(origin, forward, power, distance));
        }
        // Sorting first means the cap keeps the nearest lamps, and the sublist is copied into its
        // own list.
        result.sort(Comparator.comparingDouble(PlayerLamp::distance));
        int max = FlashlightState.config.maxLights;
        return result.size() > max ? new ArrayList<>(result.subList(0, max)) : result;
    }
}
