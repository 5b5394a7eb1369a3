/*
 * Hooks the client's configuration-phase packet handlers to feed JoinProgress. Registry data and
 * plugin payloads move the stage to CONFIG and add to counters, and tag packets are counted. The
 * finish-configuration handler moves the stage to REGISTRIES on entry and to WORLD on exit. All
 * progress state lives in static JoinProgress fields, which these hooks write to.
 */
package ru.telmenia.atmmenu.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.telmenia.atmmenu.join.JoinProgress;

/** Поток конфигурации: регистры, теги, плагин-каналы, финал. */
@Mixin(ClientConfigurationPacketListenerImpl.class)
public abstract class ClientConfigurationMixin {

    @Inject(method = "handleRegistryData", at = @At("HEAD"))
    private void atmmenu$registry(ClientboundRegistryDataPacket packet, CallbackInfo ci) {
        // Only calls on the client's main thread update progress; a call from any other thread,
        // such as the network thread, changes nothing here.
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.advance(JoinProgress.Stage.CONFIG);
            // Adds rather than assigns, so entries from several registry packets accumulate:
            // packets of 40 and 60 entries give 100.
            JoinProgress.registryEntries += packet.entries().size();
        }
    }

    @Inject(method = "handleUpdateTags", at = @At("HEAD"))
    private void atmmenu$tags(ClientboundUpdateTagsPacket packet, CallbackInfo ci) {
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.tagPackets++;
        }
    }

    @Inject(method = "handleCustomPayload(Lnet/minecraft/network/protocol/common/ClientboundCustomPayloadPacket;)V",
            at = @At("HEAD"))
    private void atmmenu$payload(ClientboundCustomPayloadPacket packet, CallbackInfo ci) {
        // Unlike the other hooks here, this one has no thread check, so it counts on whichever
        // thread invokes the handler.
        JoinProgress.advance(JoinProgress.Stage.CONFIG);
        JoinProgress.payloads++;
    }

    @Inject(method = "handleConfigurationFinished", at = @At("HEAD"))
    private void atmmenu$finishing(ClientboundFinishConfigurationPacket packet, CallbackInfo ci) {
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.advance(JoinProgress.Stage.REGISTRIES);
        }
    }

    /**
     * TAIL fires after the handler body returns, so WORLD follows the REGISTRIES step that the
     * HEAD hook set for the same packet.
     */
    @Inject(method = "handleConfigurationFinished", at = @At("TAIL"))
    private void atmmenu$finished(ClientboundFinishConfigurationPacket packet, CallbackInfo ci) {
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.advance(JoinProgress.Stage.WORLD);
        }
    }
}
