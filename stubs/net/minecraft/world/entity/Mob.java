// Stand-in for Minecraft's Mob: navigation, move control, persistence; its server tick runs customServerAiStep.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private final MoveControl moveControl = new MoveControl();
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel) {
            // The AI step runs straight from tick here, while Minecraft reaches it through aiStep
            // and serverAiStep.
            customServerAiStep(serverLevel);
        }
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }
}
