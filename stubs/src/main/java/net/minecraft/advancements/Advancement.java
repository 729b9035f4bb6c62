// Stand-in for Minecraft's Advancement: its display, if any, and the names of its criteria, all of which it needs.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display, List<String> criteria) {
}
