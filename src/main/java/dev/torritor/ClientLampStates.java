/*
 * Tracks which other players have their lamp on and sends this player's own lamp state to the
 * server. sync runs each client tick and sends a LampRequest with the on state and the current
 * flicker gain. receive handles LampUpdate messages and stores each remote player's gain in ON,
 * which gain() reads back. clear wipes this shared static state when no world is loaded.
 */
package dev.torritor;

import dev.torritor.network.LampRequest;
import dev.torritor.network.LampUpdate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientLampStates {
    private static final Map<UUID, Float> ON = new HashMap<>();
    private static int ticks;
    /**
     * The starting value of -100 makes the first sync after a clear pass both the 2-tick and the
     * 20-tick gap, so the current state goes out at once.
     */
    private static int lastSent = -100;
    private static boolean sentEnabled;
    private static float sentGain = -1F;

    private ClientLampStates() {
    }

    public static void clear() {
        ON.clear();
        ticks = 0;
        lastSent = -100;
        sentEnabled = false;
        sentGain = -1F;
    }

    public static void sync() {
        var mc = Minecraft.getInstance();
        ticks++;
        if (mc.player == null || mc.getConnection() == null
                || !mc.getConnection().hasChannel(LampRequest.TYPE)) {
            return;
        }
        var enabled = FlashlightState.enabled && FlashlightState.isVisible();
        var gain = MonsterFlicker.multiplier();
        // Rate-limit: at most every 2 ticks, and resend unchanged state every 20 ticks.
        if (ticks - lastSent < 2) {
            return;
        }
        // Skips the send only when nothing changed and fewer than 20 ticks have passed, where
        // nothing changed means the same on state and, if lit, a gain within 0.01 of the last one
        // sent. For example, a flicker dip from 1.0 to 0.2 is sent on the first tick that is at
        // least 2 ticks after the previous send.
        if (enabled == sentEnabled && (!enabled || Math.abs(gain - sentGain) < 0.01F)
                && ticks - lastSent < 20) {
            return;
        }
        PacketDistributor.sendToServer(new LampRequest(enabled, gain));
        sentEnabled = enabled;
        sentGain = gain;
        lastSent = ticks;
    }

    public static Float gain(UUID player) {
        return ON.get(player);
    }

    public static void receive(LampUpdate update) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Updates about this player are not stored in ON; they only turn the local lamp off when
        // the server reports it off and the player is dead.
        if (update.player().equals(mc.player.getUUID())) {
            if (!update.enabled() && !mc.player.isAlive()) {
                FlashlightState.enabled = false;
            }
            return;
        }
        var wasOn = ON.containsKey(update.player());
        if (update.enabled()) {
            // A gain that is not finite is stored as 1, and any other gain is clamped into 0..1,
            // so 1.4 becomes 1.
            ON.put(update.player(), Float.isFinite(update.gain())
                    ? Math.clamp(update.gain(), 0F, 1F) : 1F);
        } else {
            ON.remove(update.player());
        }
        var other = mc.level.getPlayerByUUID(update.player());
        // The remote switch sound plays only when the state actually changes, so the resends of an
        // unchanged state every 20 ticks stay silent, and only when that player is loaded in the
        // level.
        if (other != null && wasOn != update.enabled()) {
            FlashlightAudio.playRemoteSwitch(other, update.enabled());
        }
    }
}
