/*
 * Turns a vanilla Warden into an owned, calibrated TorveVelEntity when the player uses this item
 * on it. On the server it plays a particle trail from player to warden, then spawns the
 * replacement at the warden's position and rotation with its health carried over. It starts
 * calibration, removes the old warden, and consumes one item outside creative mode. Other
 * entities, including already calibrated wardens, pass through unchanged.
 */
package dev.torvevel;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class TorveVelFleshItem extends Item {
    public TorveVelFleshItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Warden warden)) {
            return InteractionResult.PASS;
        }

        /*
         * If the Warden has already been calibrated, this item is no longer the
         * relevant interaction. Let other mechanics, such as tuning-fork mode
         * application, handle the interaction instead.
         */
        if (target instanceof TorveVelEntity) {
            return InteractionResult.PASS;
        }

        // The client stops here with SUCCESS; all world changes happen only on the server.
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Yields a ServerLevel for sendParticles; a non-client level that is not a ServerLevel
        // falls through with PASS.
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        // The effects run while the old warden is still in the world, because they use its
        // position, bounding box and sound source.
        playFleshAbsorptionEffect(serverLevel, player, warden, hand);

        float oldHealth = warden.getHealth();

        TorveVelEntity torveVel = new TorveVelEntity(
                TorveVel.CALIBRATED_WARDEN.get(),
                player.level()
        );

        torveVel.setOwnerUUID(player.getUUID());

        torveVel.setPos(warden.getX(), warden.getY(), warden.getZ());
        torveVel.setYRot(warden.getYRot());
        torveVel.setXRot(warden.getXRot());

        // Capped at the new entity's max health: an old warden at 420 keeps 420, while one above
        // the new maximum is clamped down to it.
        torveVel.setHealth(Math.min(oldHealth, torveVel.getMaxHealth()));
        // Marked persistent so the converted warden is not despawned.
        torveVel.setPersistenceRequired();
        torveVel.startCalibration();

        player.level().addFreshEntity(torveVel);
        warden.discard();

        // Creative players keep the item; otherwise one is taken from the used stack.
        if (!player.isCreative()) {
            stack.shrink(1);
        }

        // The confirmation is a literal English string, not a translation key like the tuning
        // fork's messages.
        player.sendSystemMessage(Component.literal("Warden calibrated!"));

        return InteractionResult.SUCCESS;
    }

    private static void playFleshAbsorptionEffect(ServerLevel level, Player player, Warden warden, InteractionHand hand) {
        // The trail starts 1.25 blocks above the player's feet and ends 55% of the way up the
        // warden's bounding box.
        Vec3 start = new Vec3(
                player.getX(),
                player.getY() + 1.25D,
                player.getZ()
        );

        Vec3 end = new Vec3(
                warden.getX(),
                warden.getY() + warden.getBbHeight() * 0.55D,
                warden.getZ()
        );

        // An inclusive loop over 14 steps gives 15 evenly spaced points, progress 0/14 through
        // 14/14, so both endpoints get particles.
        int steps = 14;

        for (int i = 0; i <= steps; i++) {
            // Cast before dividing; integer division would give 0 for every i below 14.
            float progress = (float) i / steps;

            double x = start.x() + ((end.x() - start.x()) * progress);
            double y = start.y() + ((end.y() - start.y()) * progress);
            double z = start.z() + ((end.z() - start.z()) * progress);

            // The arguments after the position are count, spread on each axis, and speed: 2
            // particles with a tight spread at each trail point.
            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    x,
                    y,
                    z,
                    2,
                    0.035D,
                    0.035D,
                    0.035D,
                    0.01D
            );

            // Sculk souls appear only at i = 0, 4, 8 and 12, four of the 15 points.
            if (i % 4 == 0) {
                level.sendParticles(
                        ParticleTypes.SCULK_SOUL,
                        x,
                        y,
                        z,
                        1,
                        0.025D,
                        0.025D,
                        0.025D,
                        0.005D
                );
            }
        }

        // Burst at the end point: 28 reverse portal, then 9 sculk soul and 6 end rod particles,
        // each spread wider than the trail.
        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                end.x(),
                end.y(),
                end.z(),
                28,
                0.55D,
                0.75D,
                0.55D,
                0.05D
        );

        level.sendParticles(
                ParticleTypes.SCULK_SOUL,
                end.x(),
                end.y(),
                end.z(),
                9,
                0.32D,
                0.50D,
                0.32D,
                0.015D
        );

        level.sendParticles(
                ParticleTypes.END_ROD,
                end.x(),
                end.y(),
                end.z(),
                6,
                0.20D,
                0.32D,
                0.20D,
                0.012D
        );

        // Two sounds played from the warden, both pitched below normal.
        warden.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 1.15F, 0.62F);
        warden.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.9F, 0.74F);
    }
}
