// Stand-in for Minecraft's Warden AngerLevel: the anger each level starts at.
package net.minecraft.world.entity.monster.warden;

public enum AngerLevel {
    CALM(0),
    AGITATED(40),
    ANGRY(80);

    private final int minimumAnger;

    AngerLevel(int minimumAnger) {
        this.minimumAnger = minimumAnger;
    }

    public int getMinimumAnger() {
        return minimumAnger;
    }
}
