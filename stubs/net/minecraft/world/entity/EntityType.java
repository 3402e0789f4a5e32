// Stand-in for Minecraft's EntityType: id, size and factory; WARDEN and PLAYER are the game's own.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Warden> WARDEN = Builder.of(Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F)
            .build(Identifier.withDefaultNamespace("warden"));
    public static final EntityType<Player> PLAYER = Builder.<Player>of(null, MobCategory.MISC).sized(0.6F, 1.8F)
            .build(Identifier.withDefaultNamespace("player"));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final Identifier id;

    private EntityType(EntityFactory<T> factory, float width, float height, Identifier id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here; Minecraft's builder keeps it as the type's spawn category.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(Identifier id) {
            return new EntityType<>(factory, width, height, id);
        }
    }
}
