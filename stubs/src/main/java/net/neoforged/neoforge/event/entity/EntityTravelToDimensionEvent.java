// Stand-in for NeoForge's EntityTravelToDimensionEvent: an entity is about to change dimension; cancelling keeps it where it is.
package net.neoforged.neoforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public final class EntityTravelToDimensionEvent extends EntityEvent implements ICancellableEvent {
	private final ResourceKey<Level> dimension;

	public EntityTravelToDimensionEvent(final Entity entity, final ResourceKey<Level> dimension) {
		super(entity);
		this.dimension = dimension;
	}

	public ResourceKey<Level> getDimension() {
		return dimension;
	}
}
