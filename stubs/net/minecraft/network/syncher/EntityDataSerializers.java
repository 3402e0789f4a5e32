// Stand-in for Minecraft's EntityDataSerializers: the value types of synched entity data.
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Pose;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<Pose> POSE = new EntityDataSerializer<>(Pose.class);
}
