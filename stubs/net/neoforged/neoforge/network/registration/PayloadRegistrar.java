// Stand-in for NeoForge's PayloadRegistrar, with the wire between client and server in one
// process; the loader cannot be had here.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    private record Handler<T>(StreamCodec<? super ByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
    }

    private record Context(Player player, Queue<Runnable> work) implements IPayloadContext {
        @Override public void enqueueWork(Runnable task) { work.add(task); }
    }

    private static final Map<CustomPacketPayload.Type<?>, Handler<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Handler<?>> TO_CLIENT = new HashMap<>();

    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        TO_SERVER.put(type, new Handler<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        TO_CLIENT.put(type, new Handler<>(codec, handler));
        return this;
    }

    /** Both sides run here with the same registrations, so a registered type is a shared channel. */
    public static boolean has(CustomPacketPayload.Type<?> type) {
        return TO_SERVER.containsKey(type) || TO_CLIENT.containsKey(type);
    }

    /** The sender's packet, through its codec, to the server's handler on the server's tasks. */
    public static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, "server from " + sender.name, sender, sender.server.tasks);
    }

    /** To the client's handler when that client is here, else kept by the player's connection. */
    public static void toClient(ServerPlayer target, Player client, Queue<Runnable> work, CustomPacketPayload payload) {
        var decoded = deliver(TO_CLIENT, payload, target.name, client, work);
        if (client == null) target.connection.received.add(decoded);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T deliver(Map<CustomPacketPayload.Type<?>, Handler<?>> handlers,
            T payload, String to, Player receiver, Queue<Runnable> work) {
        var handler = (Handler<T>) handlers.get(payload.type());
        if (handler == null) throw new IllegalStateException("No channel for " + payload.type().id());
        ByteBuf wire = Unpooled.buffer();
        handler.codec().encode(wire, payload);
        var decoded = handler.codec().decode(wire);
        System.out.println("packet " + to + " <- " + decoded);
        if (receiver != null) handler.handler().accept(decoded, new Context(receiver, work));
        return decoded;
    }
}
