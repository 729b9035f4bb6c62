/*
 * On server start the gate entries are handed to GateManager.reloadAndValidate. On each dimension
 * change by a server player, the target's gate, if there is one, is looked up, the party's
 * progress for its advancements is synchronised, and GateManager.evaluate decides. A failing check
 * cancels the trip and sends the player a red message naming what is missing. Other entities and
 * dimensions without a gate pass untouched.
 */
package net.cyvotra.advancement_portals.gate;

import java.util.Optional;
import java.util.stream.Collectors;

import net.cyvotra.advancement_portals.team.TeamAdvancementService;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Applies the gates: checked when the server starts, enforced when a player changes dimension.
 */
@EventBusSubscriber(modid = "advancement_portals")
public final class DimensionGateListener {
	private DimensionGateListener() {
	}

	@SubscribeEvent
	public static void onServerStarted(final ServerStartedEvent event) {
		GateManager.reloadAndValidate(event.getServer());
	}

	@SubscribeEvent
	public static void onTravelToDimension(final EntityTravelToDimensionEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		final Optional<GateDefinition> gate = GateManager.getGate(event.getDimension().identifier());

		if (gate.isEmpty()) {
			return;
		}

		// Progress the party already holds is pulled in first, so that it counts for this gate.
		TeamAdvancementService.synchronizePortalRequirements(player, gate.get().advancementIds());

		final GateManager.Evaluation evaluation = GateManager.evaluate(player, gate.get());

		if (evaluation.unlocked()) {
			return;
		}

		// Cancelling keeps the player where they are; the tests show them still in the overworld
		// after a refusal.
		event.setCanceled(true);

		final MinecraftServer server = player.level().getServer();
		// Each missing ID shows as its display title, or as the raw ID when the server has no such
		// advancement or it has no display; for example t:b prints as Beta and t:gone prints as
		// t:gone.
		final String missing = evaluation.missingAdvancements().stream()
			.map(advancementId -> Optional.ofNullable(server.getAdvancements().get(advancementId))
				.flatMap(advancement -> advancement.value().display())
				.map(display -> display.getTitle().getString())
				.orElse(advancementId.toString()))
			.collect(Collectors.joining(", "));

		player.sendSystemMessage(
			Component.literal(
				GateManager.formatDimensionName(gate.get().dimensionId())
					+ " is locked. You need "
					+ (gate.get().matchMode() == GateDefinition.MatchMode.ALL ? "all" : "any")
					+ " of these advancements: "
					+ missing
			).withStyle(ChatFormatting.RED)
		);
	}
}
