// Stand-in for Minecraft's Component: chat text.
package net.minecraft.network.chat;

public interface Component {
	String getString();

	static MutableComponent literal(final String text) {
		return new MutableComponent(text);
	}

	default MutableComponent copy() {
		return new MutableComponent(getString());
	}
}
