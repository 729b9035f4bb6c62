// Stand-in for Minecraft's Identifier: a namespaced ID such as "minecraft:the_nether".
package net.minecraft.resources;

import com.mojang.serialization.Codec;

public record Identifier(String namespace, String path) {
	public static final Codec<Identifier> CODEC = Codec.STRING.xmap(Identifier::tryParse, Identifier::toString);

	public static Identifier fromNamespaceAndPath(final String namespace, final String path) {
		return new Identifier(namespace, path);
	}

	/** Null where the text is not a valid ID; without a namespace it is "minecraft". */
	public static Identifier tryParse(final String text) {
		final int colon = text.indexOf(':');
		final String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
		final String path = text.substring(colon + 1);
		return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new Identifier(namespace, path) : null;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
