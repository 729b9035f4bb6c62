/*
 * Event handlers copy completed advancements between members of one team. An earned advancement is
 * recorded in the team's persistent store and awarded to each online teammate. Login and portal
 * checks first pull online members' finished advancements into that store, then replay the merged
 * set onto one player. Every path checks the enable switch, requires more than one team member and
 * filters ids through isShareable. Awards go through grantAdvancement, which holds a
 * player-and-advancement key in a shared concurrent set so that events raised by its own award
 * calls are not shared again.
 */
package net.cyvotra.advancement_portals.team;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.cyvotra.advancement_portals.config.Config;
import net.cyvotra.advancement_portals.gate.GateManager;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * Shares advancement progress between players that belong to the same FTB Teams party.
 */
@EventBusSubscriber(modid = "advancement_portals")
public final class TeamAdvancementService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds "playerUuid::advancementId" keys for grants currently running; shareEarnedAdvancement
     * uses the same key format to ignore events caused by those grants.
     */
    private static final Set<String> ACTIVE_GRANTS = ConcurrentHashMap.newKeySet();

    private TeamAdvancementService() {
    }

    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        // Only server-side players take part; any other entity is ignored.
        if (!(event.getEntity() instanceof ServerPlayer source)) {
            return;
        }
        shareEarnedAdvancement(source, event.getAdvancement());
    }

    @SubscribeEvent
    public static void onHiddenAdvancementCompleted(AdvancementEvent.AdvancementProgressEvent event) {
        // Passes only GRANT updates that finish an advancement with no display info; updates that
        // leave progress incomplete, and displayed advancements, return here.
        if (event.getProgressType() != AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT
                || !event.getAdvancementProgress().isDone()
                || event.getAdvancement().value().display().isPresent()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer source)) {
            return;
        }
        shareEarnedAdvancement(source, event.getAdvancement());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Login replay runs only when its own config switch is on, in addition to the checks
        // inside synchronizePlayer.
        if (Config.SYNC_TEAM_ADVANCEMENTS_ON_LOGIN.get()) {
            synchronizePlayer(player);
        }
    }

    /**
     * Records online teammates' portal requirement progress, then grants all shared team advancements to the player.
     */
    public static void synchronizePlayer(ServerPlayer player) {
        if (!isEnabled()) {
            return;
        }

        Set<UUID> memberIds = FTBTeamsCompat.getTeamMemberIds(player);
        // An empty set or a one-member team has no one to share with, so nothing is recorded or
        // granted.
        if (memberIds.size() <= 1) {
            return;
        }

        TeamAdvancementData data = TeamAdvancementData.get(player.level().getServer());
        Set<Identifier> portalRequirements = GateManager.getRequiredAdvancementIds();

        // Import each member's current relevant progress into the shared store before replaying it to this player.
        for (UUID memberId : memberIds) {
            // Offline members are skipped; the store only knows what they finished if it was
            // recorded earlier.
            ServerPlayer onlineMember = player.level().getServer().getPlayerList().getPlayer(memberId);
            if (onlineMember == null) {
                continue;
            }

            // Scans only portal requirement ids on each online member, not every advancement they
            // hold.
            captureExistingProgress(onlineMember, portalRequirements, memberIds, data);
        }

        data.mergeForPlayers(memberIds);

        Set<Identifier> sharedAdvancements = data.getMergedAdvancements(memberIds);

        // Replay the merged team state to the player.
        for (Identifier advancementId : sharedAdvancements) {
            AdvancementHolder advancement = player.level().getServer().getAdvancements().get(advancementId);
            // Stored ids are filtered again against the current sharing settings, and ids the
            // server's advancement list no longer has (null) are skipped.
            if (advancement != null && isShareable(advancementId)) {
                grantAdvancement(player, advancement, true);
            }
        }
    }

    /**
     * Records online teammates' progress on the given requirements and grants those known by the team to the player.
     */
    public static void synchronizePortalRequirements(ServerPlayer player, Iterable<Identifier> requiredAdvancements) {
        if (!isEnabled()) {
            return;
        }

        // Keeps shareable ids once each, in the caller's order, so grants follow that order; for
        // example [a, b, a] becomes {a, b}.
        Set<Identifier> requirements = new LinkedHashSet<>();
        for (Identifier advancementId : requiredAdvancements) {
            if (isShareable(advancementId)) {
                requirements.add(advancementId);
            }
        }

        if (requirements.isEmpty()) {
            return;
        }

        Set<UUID> memberIds = FTBTeamsCompat.getTeamMemberIds(player);
        if (memberIds.size() <= 1) {
            return;
        }

        TeamAdvancementData data = TeamAdvancementData.get(player.level().getServer());

        // Copy any newly discovered teammate progress for the required advancements into the shared pool.
        for (UUID memberId : memberIds) {
            ServerPlayer onlineMember = player.level().getServer().getPlayerList().getPlayer(memberId);
            if (onlineMember == null) {
                continue;
            }

            captureExistingProgress(onlineMember, requirements, memberIds, data);
        }

        // Read after the capture loop, so it includes progress found on online members just now.
        Set<Identifier> knownByTeam = data.getMergedAdvancements(memberIds);
        for (Identifier advancementId : requirements) {
            if (!knownByTeam.contains(advancementId)) {
                continue;
            }

            // Writes the id again for the whole member set before granting it to this player.
            data.recordForPlayers(memberIds, advancementId);
            AdvancementHolder advancement = player.level().getServer().getAdvancements().get(advancementId);
            if (advancement != null) {
                grantAdvancement(player, advancement, true);
            }
        }
    }

    private static void shareEarnedAdvancement(ServerPlayer source, AdvancementHolder advancement) {
        if (!isEnabled()) {
            return;
        }

        Identifier advancementId = advancement.id();
        // A matching key means this player is receiving this advancement from grantAdvancement
        // right now, so sharing it back would loop.
        if (ACTIVE_GRANTS.contains(source.getUUID() + "::" + advancementId) || !isShareable(advancementId)) {
            return;
        }

        Set<UUID> memberIds = FTBTeamsCompat.getTeamMemberIds(source);
        if (memberIds.size() <= 1) {
            return;
        }

        // Recorded for the whole member set, offline members included, before online teammates
        // other than the source are granted it below.
        TeamAdvancementData.get(source.level().getServer()).recordForPlayers(memberIds, advancementId);

        // Push every newly earned shareable advancement straight to each online teammate.
        for (UUID memberId : memberIds) {
            if (memberId.equals(source.getUUID())) {
                continue;
            }

            ServerPlayer teammate = source.level().getServer().getPlayerList().getPlayer(memberId);
            if (teammate != null) {
                grantAdvancement(teammate, advancement, true);
            }
        }
    }

    private static void captureExistingProgress(ServerPlayer player, Iterable<Identifier> advancementIds, Set<UUID> memberIds, TeamAdvancementData data) {
        for (Identifier advancementId : advancementIds) {
            AdvancementHolder advancement = player.level().getServer().getAdvancements().get(advancementId);
            if (advancement == null) {
                continue;
            }

            // Progress is read from this member's own advancement data; only advancements already
            // done are recorded.
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
            if (!progress.isDone()) {
                continue;
            }

            data.recordForPlayers(memberIds, advancementId);
        }
    }

    private static boolean grantAdvancement(ServerPlayer target, AdvancementHolder advancement, boolean notify) {
        AdvancementProgress progress = target.getAdvancements().getOrStartProgress(advancement);
        // Already complete: no award and no chat notice, and false tells the caller nothing
        // changed.
        if (progress.isDone()) {
            return false;
        }

        // Guard against recursive sharing when the award call itself fires another advancement event.
        String guardKey = target.getUUID() + "::" + advancement.id();
        // add returns false when the same target and advancement grant is already running further
        // up the call stack.
        if (!ACTIVE_GRANTS.add(guardKey)) {
            return false;
        }

        boolean grantedAny = false;
        try {
            // Criteria are copied first because each award changes the progress whose remaining
            // criteria are being listed.
            List<String> remainingCriteria = new ArrayList<>();
            progress.getRemainingCriteria().forEach(remainingCriteria::add);
            for (String criterion : remainingCriteria) {
                // The |= keeps the result true once any single criterion award reports success.
                grantedAny |= target.getAdvancements().award(advancement, criterion);
            }
        } catch (RuntimeException exception) {
            // The exception is logged and not rethrown; criteria awarded before it stay awarded,
            // so the notice below can still be sent.
            LOGGER.error("Failed to share advancement {} with player {}", advancement.id(), target.getUUID(), exception);
        } finally {
            // Removing the key in finally keeps a failed grant from blocking every later grant of
            // the same advancement to the same player.
            ACTIVE_GRANTS.remove(guardKey);
        }

        if (grantedAny && notify && Config.NOTIFY_TEAM_ADVANCEMENT_SHARES.get()) {
            // Advancements without display info have no title, so their id text is shown instead.
            Component title = advancement.value().display()
                    .map(display -> display.getTitle().copy())
                    .orElseGet(() -> Component.literal(advancement.id().toString()));
            target.sendSystemMessage(Component.literal("Team advancement shared: ")
                    .withStyle(ChatFormatting.AQUA)
                    .append(title.copy().withStyle(ChatFormatting.YELLOW)));
        }

        return grantedAny;
    }

    private static boolean isShareable(Identifier advancementId) {
        boolean portalRequirement = GateManager.isPortalRequirement(advancementId);
        String path = advancementId.getPath();
        // Treats a path as a recipe advancement when it starts with or contains a "recipes/"
        // segment, e.g. "recipes/tools/x" or "a/recipes/x", but not "story/x".
        boolean recipeAdvancement = path.startsWith("recipes/") || path.contains("/recipes/");

        // Portal requirements pass this recipe filter even when recipe sharing is off.
        if (!portalRequirement && recipeAdvancement && !Config.SHARE_RECIPE_ADVANCEMENTS.get()) {
            return false;
        }

        // With portal-only sharing off, anything past the recipe check is shared; with it on, only
        // portal requirements are.
        return !Config.SHARE_ONLY_PORTAL_ADVANCEMENTS.get() || portalRequirement;
    }

    private static boolean isEnabled() {
        // Both the config switch and the loaded team mod are needed; if either is missing, every
        // entry point returns before touching the store.
        return Config.ENABLE_FTB_TEAM_ADVANCEMENT_SHARING.get() && FTBTeamsCompat.isModLoaded();
    }
}
