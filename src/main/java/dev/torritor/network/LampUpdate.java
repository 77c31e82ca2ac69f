/*
 * Server-to-client message giving one player's lamp state, keyed by that player's UUID; the server
 * sends it for changes and replays it to joining or relocated players.
 */
package dev.torritor.network;

import dev.torritor.TorriTor;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LampUpdate(UUID player, boolean enabled, float gain) implements CustomPacketPayload {
    public static final Type<LampUpdate> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TorriTor.ID, "state"));
    /**
     * Encodes UUID, enabled flag and gain in that order; a disabled update still carries a gain,
     * 1.0 when sent by off.
     */
    public static final StreamCodec<ByteBuf, LampUpdate> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, LampUpdate::player,
            ByteBufCodecs.BOOL, LampUpdate::enabled,
            ByteBufCodecs.FLOAT, LampUpdate::gain,
            LampUpdate::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
