// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.network.protocol.game;

import java.util.List;

public class ClientboundUpdateRecipesPacket {
    private final List<String> recipes;

    public ClientboundUpdateRecipesPacket(List<String> recipes) {
        this.recipes = recipes;
    }

    public List<String> getRecipes() {
        return recipes;
    }
}
