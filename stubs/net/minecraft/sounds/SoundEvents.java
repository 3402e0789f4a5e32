// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = of("block.amethyst_block.resonate");
    public static final SoundEvent SCULK_BLOCK_SPREAD = of("block.sculk.spread");
    public static final SoundEvent SCULK_CLICKING = of("block.sculk_sensor.clicking");
    public static final SoundEvent SCULK_CATALYST_BLOOM = of("block.sculk_catalyst.bloom");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = of("block.sculk_shrieker.shriek");
    public static final SoundEvent WARDEN_HEARTBEAT = of("entity.warden.heartbeat");
    public static final SoundEvent WARDEN_HURT = of("entity.warden.hurt");
    public static final SoundEvent WARDEN_ROAR = of("entity.warden.roar");
    public static final SoundEvent WARDEN_DIG = of("entity.warden.dig");
    public static final SoundEvent WARDEN_EMERGE = of("entity.warden.emerge");
    public static final SoundEvent WARDEN_SNIFF = of("entity.warden.sniff");

    /**
     * Unlike Minecraft, nothing is registered here; each sound is just a record of its id.
     */
    private static SoundEvent of(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
