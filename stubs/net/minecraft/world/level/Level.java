// Stand-in for Minecraft's Level: entities, blocks (everything unset is air) and the sounds and game events it records.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    private final boolean clientSide;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<Holder<GameEvent>> gameEvents = new ArrayList<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tickCount++;
                entity.tick();
            }
        }
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Only the entity's position is tested against the box, while Minecraft tests whether
            // the entity's bounding box intersects it.
            if (type.isInstance(entity) && box.contains(entity.position())) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity entity : entities) {
            if (entity instanceof Player player && player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        // This always reports success, while Minecraft returns false when the block cannot be
        // placed or is unchanged.
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean hasChunkAt(BlockPos pos) {
        // This is decided by fixed height limits alone, while Minecraft asks whether the chunk is
        // loaded.
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    // The first position above the highest block that blocks motion or holds a fluid.
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos column) {
        // The heightmap type is ignored, so every type uses the rule above, while Minecraft keeps
        // one heightmap per type.
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            BlockState state = getBlockState(new BlockPos(column.getX(), y, column.getZ()));
            if (state.blocksMotion() || !state.getFluidState().isEmpty()) {
                return new BlockPos(column.getX(), y + 1, column.getZ());
            }
        }
        return new BlockPos(column.getX(), MIN_Y, column.getZ());
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSeededSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                                float volume, float pitch, long seed) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }
}
