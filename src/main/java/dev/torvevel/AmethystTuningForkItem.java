/*
 * Implements a single-stack tuning fork that stores a selected warden mode on the item stack and
 * applies it to owned TorveVelEntity wardens. Sneak-using it in the main hand with an echo shard
 * in the offhand cycles the stored mode. Using it on a warden copies the stored mode onto that
 * warden. Both paths change state only on the server, then report through the action bar and a
 * resonance sound whose pitch depends on the mode. The tooltip reads the same stored mode, so all
 * three paths share getSelectedMode and its STAY fallback.
 */
package dev.torvevel;

import java.util.Locale;
import java.util.function.Consumer;

import dev.torvevel.TorveVelEntity.WardenMode;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class AmethystTuningForkItem extends Item {
    /**
     * Fixed seeds passed to playSeededSound, so each playback resolves the same sound variant
     * rather than a random one.
     */
    private static final long TUNING_FORK_SOUND_SEED = 0L;
    private static final long SCULK_RESPONSE_SOUND_SEED = 1L;

    public AmethystTuningForkItem(Properties properties) {
        // Forced to a stack size of one, so each fork carries its own mode component instead of
        // sharing one across a pile.
        super(properties.stacksTo(1));
    }

    public static WardenMode getSelectedMode(ItemStack stack) {
        // A missing or empty value, as on a freshly made fork, yields STAY.
        String storedMode = stack.get(ModDataComponents.TUNING_FORK_MODE.get());

        if (storedMode == null || storedMode.isEmpty()) {
            return WardenMode.STAY;
        }

        try {
            // valueOf is case-sensitive and needs the exact constant name written by
            // setSelectedMode; any other text lands in the catch below.
            return WardenMode.valueOf(storedMode);
        } catch (IllegalArgumentException exception) {
            /*
             * This prevents old/invalid saved item data from crashing the item.
             */
            return WardenMode.STAY;
        }
    }

    private static void setSelectedMode(ItemStack stack, WardenMode mode) {
        // Stores the enum constant name, e.g. FOLLOW is stored as the text FOLLOW, which is the
        // exact form getSelectedMode parses back.
        stack.set(ModDataComponents.TUNING_FORK_MODE.get(), mode.name());
    }

    private static WardenMode getNextMode(WardenMode currentMode) {
        WardenMode[] modes = WardenMode.values();
        // Steps to the next constant in declaration order and wraps: the last constant, ordinal
        // n-1, gives (n-1+1) % n = 0, the first.
        int nextIndex = (currentMode.ordinal() + 1) % modes.length;
        return modes[nextIndex];
    }

    private static Component getModeDisplayName(WardenMode mode) {
        // Builds the translation key from the lower-cased constant name, e.g. FOLLOW becomes
        // mode.torvevel.follow; Locale.ROOT keeps the lowercasing independent of the default
        // locale.
        return Component.translatable("mode.torvevel." + mode.name().toLowerCase(Locale.ROOT));
    }

    private static float getModePitch(WardenMode mode) {
        // STAY sounds lower and FOLLOW higher than the 1.0 pitch any other mode gets, so the mode
        // can be told apart by ear.
        return switch (mode) {
            case STAY -> 0.89F;
            case FOLLOW -> 1.12F;
            default -> 1.0F;
        };
    }
    private static void sendActionBar(Player player, Component message) {
        // Only a ServerPlayer has a connection to send the packet through; for any other Player
        // the message is skipped.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(message));
        }
    }

    private static void playTuningForkSound(Level level, double x, double y, double z, float volume, WardenMode mode) {
        // A null player argument means the sound is sent to everyone nearby, including the user.
        level.playSeededSound(
                null,
                x,
                y,
                z,
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.AMETHYST_BLOCK_RESONATE),
                SoundSource.PLAYERS,
                volume,
                getModePitch(mode),
                TUNING_FORK_SOUND_SEED
        );
    }
    private static void playSculkResponse(Level level, TorveVelEntity warden) {
    	// Sculk click played at the warden with fixed volume and pitch, independent of the mode.
    	level.playSeededSound(
                null,
                warden.getX(),
                warden.getY(),
                warden.getZ(),
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.SCULK_CLICKING),
                SoundSource.BLOCKS,
                0.35F,
                0.9F,
                SCULK_RESPONSE_SOUND_SEED
        );
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Each of these three gates returns PASS, so off-hand use, use without sneaking, or a
        // missing echo shard leaves the mode unchanged.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }

        if (!player.getOffhandItem().is(Items.ECHO_SHARD)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);

        // The client reports success without touching the component; only the server performs the
        // cycle.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        WardenMode currentMode = getSelectedMode(stack);
        WardenMode nextMode = getNextMode(currentMode);

        // The new mode is written before the message and sound, so both report the value now
        // stored.
        setSelectedMode(stack, nextMode);

        sendActionBar(player, Component.translatable(
                "message.torvevel.tuning_fork_mode",
                getModeDisplayName(nextMode)
        ));

        playTuningForkSound(level, player.getX(), player.getY(), player.getZ(), 0.75F, nextMode);

        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        // Only calibrated wardens respond; any other entity lets the interaction fall through.
        if (!(target instanceof TorveVelEntity warden)) {
            return InteractionResult.PASS;
        }

        /*
         * Shift + right-click with an echo shard in offhand is reserved for mode cycling.
         */
        if (player.isShiftKeyDown() && player.getOffhandItem().is(Items.ECHO_SHARD)) {
            return InteractionResult.PASS;
        }

        // Success is returned on the client before the ownership check, so a non-owner still sees
        // success there while the server returns FAIL and changes nothing.
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!warden.isOwnedBy(player)) {
            return InteractionResult.FAIL;
        }

        // Applies the stored mode without cycling it, so one fork can set the same mode on several
        // wardens.
        WardenMode selectedMode = getSelectedMode(stack);

        warden.setMode(selectedMode);

        sendActionBar(player, Component.translatable(
                "message.torvevel.warden_mode_applied",
                getModeDisplayName(selectedMode)
        ));

        // Both sounds play at the warden's position rather than the player's.
        playTuningForkSound(player.level(), warden.getX(), warden.getY(), warden.getZ(), 0.9F, selectedMode);
        playSculkResponse(player.level(), warden);

        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
        // The tooltip shows the stored mode in aqua, a blank spacer line, then two gray usage
        // lines; a fork with no stored mode shows STAY.
        WardenMode selectedMode = getSelectedMode(stack);

        tooltip.accept(Component.translatable(
                "tooltip.torvevel.amethyst_tuning_fork.mode",
                getModeDisplayName(selectedMode)
        ).withStyle(ChatFormatting.AQUA));

        tooltip.accept(Component.empty());

        tooltip.accept(Component.translatable("tooltip.torvevel.amethyst_tuning_fork.tune")
                .withStyle(ChatFormatting.GRAY));

        tooltip.accept(Component.translatable("tooltip.torvevel.amethyst_tuning_fork.apply")
                .withStyle(ChatFormatting.GRAY));
    }
}
