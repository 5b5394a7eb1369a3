/*
 * Hooks the client's play-phase handlers to carry JoinProgress from WORLD through RECIPES to
 * TERRAIN. The login packet sets WORLD. The recipe update sets RECIPES and records its recipe
 * count on entry, then sets TERRAIN on exit. Each chunk packet is counted. Every hook acts only on
 * the client's main thread.
 */
package ru.telmenia.atmmenu.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.telmenia.atmmenu.join.JoinProgress;

/** Уточнения игровой фазы. */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

    @Inject(method = "handleLogin", at = @At("HEAD"))
    private void atmmenu$login(ClientboundLoginPacket packet, CallbackInfo ci) {
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.advance(JoinProgress.Stage.WORLD);
        }
    }

    @Inject(method = "handleUpdateRecipes", at = @At("HEAD"))
    private void atmmenu$recipes(ClientboundUpdateRecipesPacket packet, CallbackInfo ci) {
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.advance(JoinProgress.Stage.RECIPES);
            // Assigned, not added, so a later recipe packet replaces the earlier count.
            JoinProgress.recipes = packet.getRecipes().size();
        }
    }

    @Inject(method = "handleUpdateRecipes", at = @At("TAIL"))
    private void atmmenu$recipesDone(ClientboundUpdateRecipesPacket packet, CallbackInfo ci) {
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.advance(JoinProgress.Stage.TERRAIN);
        }
    }

    @Inject(method = "handleLevelChunkWithLight", at = @At("HEAD"))
    private void atmmenu$chunk(ClientboundLevelChunkWithLightPacket packet, CallbackInfo ci) {
        if (Minecraft.getInstance().isSameThread()) {
            JoinProgress.chunks++;
            // Chunks that arrive before the recipe step are counted but leave the stage alone. At
            // WORLD, for example, the chunk count rises while the stage stays WORLD; from RECIPES
            // onward, a chunk moves the stage to TERRAIN.
            if (JoinProgress.stage().ordinal() >= JoinProgress.Stage.RECIPES.ordinal()) {
                JoinProgress.advance(JoinProgress.Stage.TERRAIN);
            }
        }
    }
}
