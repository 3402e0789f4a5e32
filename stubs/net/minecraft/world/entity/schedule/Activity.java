// Stand-in for Minecraft's Activity: the Warden activities the mod selects.
package net.minecraft.world.entity.schedule;

public enum Activity {
    IDLE,
    FIGHT,
    SNIFF,
    EMERGE,
    INVESTIGATE
}
