// Stand-in for Minecraft's ChatFormatting: the colours the mod names; the console prints plain text.
package net.minecraft;

public enum ChatFormatting {
	AQUA,
	RED,
	YELLOW
}
