// Stand-in for Minecraft's Player: a game mode (creative, spectator) on a living entity.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public abstract void sendSystemMessage(Component message);

    /**
     * Minecraft sets the game mode on ServerPlayer, not on Player; here any player takes one
     * directly.
     */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }
}
