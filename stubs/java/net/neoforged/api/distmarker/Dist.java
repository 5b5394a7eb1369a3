// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
