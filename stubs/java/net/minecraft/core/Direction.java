// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
