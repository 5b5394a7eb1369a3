/*
 * Measures incoming bytes with a pass-through Netty handler. When a client-receiving connection's
 * channel becomes active, the handler is placed at the head of its pipeline, so it sees raw
 * buffers before any other handler. Each buffer's readable size is added to JoinProgress.bytes.
 */
package ru.telmenia.atmmenu.mixin;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.telmenia.atmmenu.join.JoinProgress;

/** Поднимает в pipeline входящий счётчик байт. */
@Mixin(Connection.class)
public abstract class ConnectionMixin {

    @Shadow
    @Final
    private PacketFlow receiving;

    @Inject(method = "channelActive", at = @At("TAIL"))
    private void atmmenu$meter(ChannelHandlerContext ctx, CallbackInfo ci) {
        // The CLIENTBOUND check limits this to connections that read server-to-client traffic. The
        // name check keeps a second meter from being added, since Netty rejects a duplicate
        // handler name.
        if (receiving == PacketFlow.CLIENTBOUND && ctx.pipeline().get("atmmenu_meter") == null) {
            ctx.pipeline().addFirst("atmmenu_meter", new ChannelInboundHandlerAdapter() {
                @Override
                public void channelRead(ChannelHandlerContext c, Object msg) {
                    if (msg instanceof ByteBuf buf) {
                        JoinProgress.bytes += buf.readableBytes();
                    }
                    // Passing the message on is required; without this call, no later handler
                    // would receive the data.
                    c.fireChannelRead(msg);
                }
            });
        }
    }
}
