// Stand-in for Minecraft's MutableComponent: chat text that can be appended to.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
	private final StringBuilder text;

	MutableComponent(final String text) {
		this.text = new StringBuilder(text);
	}

	/** The console has no colours, so the style is dropped. */
	public MutableComponent withStyle(final ChatFormatting format) {
		return this;
	}

	public MutableComponent append(final Component sibling) {
		text.append(sibling.getString());
		return this;
	}

	@Override
	public String getString() {
		return text.toString();
	}
}
