// Stand-in for Minecraft's SynchedEntityData: an entity's synched values; a changed value tells its entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static int nextId;
    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Entity entity, Map<EntityDataAccessor<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * Ids come from one counter shared by all classes, and the owner is ignored, unlike Minecraft,
     * which numbers ids per entity class hierarchy.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown synched data " + accessor.id());
        }
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            values.put(accessor, value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static final class Builder {
        private final Entity entity;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor, value) != null) {
                throw new IllegalArgumentException("Duplicate synched data " + accessor.id());
            }
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }
}
