/*
 * Starts a JoinProgress session when a server connection begins and forwards each status text that
 * the connect screen is given.
 */
package ru.telmenia.atmmenu.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.telmenia.atmmenu.join.JoinProgress;

/** Состояние соединения через экран ConnectScreen. */
@Mixin(ConnectScreen.class)
public abstract class ConnectScreenMixin {

    @Inject(method = "startConnecting", at = @At("HEAD"))
    private static void atmmenu$begin(Screen parent, Minecraft minecraft, ServerAddress address,
            ServerData data, boolean isTransfer, TransferState state, CallbackInfo ci) {
        // The key joins host and port with a colon, so host h on port 25565 gives h:25565. The
        // label is the server list name, or the host when no ServerData is supplied.
        JoinProgress.begin(address.getHost() + ":" + address.getPort(),
                data != null ? data.name : address.getHost());
    }

    @Inject(method = "updateStatus", at = @At("HEAD"))
    private void atmmenu$status(Component status, CallbackInfo ci) {
        JoinProgress.status(status);
    }
}
