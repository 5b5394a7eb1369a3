// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.client;

public class Options {}
