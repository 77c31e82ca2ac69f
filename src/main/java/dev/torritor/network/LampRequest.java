/*
 * Client-to-server request to switch the sender's lamp on or off at a given gain, sent on the
 * mod's request channel.
 */
package dev.torritor.network;

import dev.torritor.TorriTor;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LampRequest(boolean enabled, float gain) implements CustomPacketPayload {
    public static final Type<LampRequest> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(TorriTor.ID, "request"));
    /**
     * Wire order is enabled then gain; gain is sent unchecked and sanitized by the server handler.
     */
    public static final StreamCodec<ByteBuf, LampRequest> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, LampRequest::enabled,
            ByteBufCodecs.FLOAT, LampRequest::gain,
            LampRequest::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
