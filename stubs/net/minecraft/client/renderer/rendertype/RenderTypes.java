// Stand-in for Minecraft's RenderTypes: the render types the mod's layers use.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return new RenderType("entity_cutout_cull", texture);
    }
}
