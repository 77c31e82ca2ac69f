/*
 * Tracks which players have their lamp on and keeps every client's view in sync. A client sends a
 * LampRequest; on the main thread the server checks, throttles and dedupes it, records enabled
 * states in ON and broadcasts a LampUpdate to all players. Login, logout, death, dimension change
 * and server stop clear or replay that state.
 */
package dev.torritor.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class LampNetwork {
    /**
     * Holds only enabled states; switching off removes the entry, so the values are what a
     * newcomer is replayed.
     */
    private static final Map<UUID, LampUpdate> ON = new HashMap<>();
    private static final Map<UUID, Long> LAST = new HashMap<>();
    /**
     * No-op until clientSink is set, so updates arriving earlier are dropped.
     */
    private static Consumer<LampUpdate> clientSink = p -> {};

    public static void clientSink(Consumer<LampUpdate> sink) { clientSink = sink; }

    private LampNetwork() {}

    public static void register(IEventBus bus) {
        bus.addListener(LampNetwork::payloads);
        NeoForge.EVENT_BUS.addListener(LampNetwork::login);
        NeoForge.EVENT_BUS.addListener(LampNetwork::logout);
        NeoForge.EVENT_BUS.addListener(LampNetwork::death);
        NeoForge.EVENT_BUS.addListener(LampNetwork::dimension);
        NeoForge.EVENT_BUS.addListener(LampNetwork::stopped);
    }

    private static void payloads(RegisterPayloadHandlersEvent event) {
        // Optional lets clients lacking the channel connect, which is why send checks hasChannel.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToServer(LampRequest.TYPE, LampRequest.CODEC, LampNetwork::request);
        registrar.playToClient(LampUpdate.TYPE, LampUpdate.CODEC, (p, c) -> c.enqueueWork(() -> clientSink.accept(p)));
    }

    private static void request(LampRequest p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (!(c.player() instanceof ServerPlayer player)) return;
            // Dead or spectating players are forced off whatever they asked.
            boolean enabled = p.enabled() && player.isAlive() && !player.isSpectator();
            // NaN or infinite gain becomes 1.0, otherwise it is clamped, e.g. 1.7 to 1.0.
            float gain = Float.isFinite(p.gain()) ? Math.clamp(p.gain(), 0.0f, 1.0f) : 1.0f;
            LampUpdate old = ON.get(player.getUUID());
            long tick = player.serverLevel().getGameTime();
            // Ignore requests arriving less than two ticks after the previous one
            if (tick - LAST.getOrDefault(player.getUUID(), -100L) < 2L) return;
            // Recorded even if the request proves unchanged below; the -100 default lets a first
            // request always pass.
            LAST.put(player.getUUID(), tick);
            // Nothing to broadcast if the state is effectively unchanged
            if (old == null && !enabled || old != null && enabled && Math.abs(old.gain() - gain) < 0.001f) return;
            LampUpdate update = new LampUpdate(player.getUUID(), enabled, gain);
            if (enabled) ON.put(player.getUUID(), update); else ON.remove(player.getUUID());
            broadcast(player, update);
        });
    }

    private static void send(ServerPlayer p, LampUpdate update) {
        if (p.connection.hasChannel(LampUpdate.TYPE)) PacketDistributor.sendToPlayer(p, update);
    }

    private static void broadcast(ServerPlayer source, LampUpdate update) {
        for (ServerPlayer other : source.server.getPlayerList().getPlayers()) send(other, update);
    }

    private static void off(ServerPlayer p) {
        ON.remove(p.getUUID());
        LAST.remove(p.getUUID());
        // Broadcasts off even if no entry existed.
        broadcast(p, new LampUpdate(p.getUUID(), false, 1.0f));
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Stale entries for this UUID go first, so only other players' enabled states are
            // replayed.
            ON.remove(p.getUUID());
            LAST.remove(p.getUUID());
            for (LampUpdate state : ON.values()) send(p, state);
        }
    }

    private static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) off(p);
    }

    private static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) off(p);
    }

    private static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // off tells everyone, the mover included, this lamp is off; the mover then gets every
            // remaining enabled state.
            off(p);
            for (LampUpdate state : ON.values()) send(p, state);
        }
    }

    /**
     * The maps are static, so without this state would outlive the server within the same JVM.
     */
    private static void stopped(ServerStoppedEvent event) { ON.clear(); LAST.clear(); }
}
