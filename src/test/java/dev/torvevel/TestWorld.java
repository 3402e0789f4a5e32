/*
 * Sets up a new server and overworld for each instance, while the mod itself is booted once,
 * through its start class, into a static host shared by every test. Helpers place players, vanilla
 * Wardens and unowned or freshly calibrated wardens in that level, run server ticks, find
 * entities, and read the sounds played. calibrated() feeds the flesh and ticks the whole server
 * through calibration, so every other entity in the world is ticked too.
 */
package dev.torvevel;

import java.util.List;

import dev.torvevel.start.TorveVelStart;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

// A fresh server with one level on the mod booted once through the start, as the game loads it.
final class TestWorld {
    /**
     * A static initializer, so boot runs once, when the class is first used.
     */
    static final TorveVelStart.Host HOST = boot();

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();

    private static TorveVelStart.Host boot() {
        try {
            return TorveVelStart.boot();
        } catch (Exception exception) {
            // Wrapped as unchecked because a static initializer cannot throw a checked exception.
            throw new IllegalStateException(exception);
        }
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    <T extends Entity> T add(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        entity.level().addFreshEntity(entity);
        return entity;
    }

    ServerPlayer player(double x, double y, double z) {
        return add(new ServerPlayer(level), x, y, z);
    }

    Warden warden(double x, double y, double z) {
        return add(EntityType.WARDEN.create(level), x, y, z);
    }

    // An unowned calibrated Warden in STAY: a mob that a Warden may fight.
    TorveVelEntity stranger(double x, double y, double z) {
        return add(TorveVel.CALIBRATED_WARDEN.get().create(level), x, y, z);
    }

    // A vanilla Warden turned by the owner's calibrated warden flesh, past its 220 calibration ticks.
    TorveVelEntity calibrated(ServerPlayer owner, double x, double y, double z) {
        Warden warden = warden(x, y, z);
        ItemStack flesh = new ItemStack(TorveVel.CALIBRATED_WARDEN_FLESH.get());
        flesh.getItem().interactLivingEntity(flesh, owner, warden, InteractionHand.MAIN_HAND);
        TorveVelEntity calibrated = all(TorveVelEntity.class).stream().filter(TorveVelEntity::isCalibrating).findFirst().orElseThrow();
        // Ticks the whole server through calibration, which ends the new warden in STAY.
        tick(TorveVelEntity.CALIBRATION_DURATION_TICKS);
        return calibrated;
    }

    <T extends Entity> List<T> all(Class<T> type) {
        // Searches a cube 2000 blocks wide centred on the origin.
        return level.getEntitiesOfClass(type, new AABB(-1000, -1000, -1000, 1000, 1000, 1000));
    }

    /**
     * Returns the sound events played from index from to the end, in order.
     */
    static List<SoundEvent> sounds(Level level, int from) {
        return level.sounds.subList(from, level.sounds.size()).stream().map(Level.PlayedSound::sound).toList();
    }
}
