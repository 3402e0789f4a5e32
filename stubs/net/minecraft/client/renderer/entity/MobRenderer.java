// Stand-in for Minecraft's MobRenderer: a model with layers; a render pass poses the model, runs each layer and
// records what was drawn.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.LivingEntityEmissiveLayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, S extends EntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    public record Draw(RenderType renderType, float alpha) {
    }

    protected final M model;
    public final List<LivingEntityEmissiveLayer<S, M>> layers = new ArrayList<>();
    public final List<Draw> drawn = new ArrayList<>();

    /**
     * context and shadowRadius are dropped here; Minecraft's MobRenderer stores shadowRadius as
     * the entity's shadow size.
     */
    protected MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    protected boolean addLayer(LivingEntityEmissiveLayer<S, M> layer) {
        return layers.add(layer);
    }

    public void render(S state) {
        model.setupAnim(state);
        drawn.add(new Draw(new RenderType("entity_cutout_no_cull", getTextureLocation(state)), 1.0F));
        for (LivingEntityEmissiveLayer<S, M> layer : layers) {
            layer.render(state);
        }
    }

    public void draw(RenderType renderType, float alpha) {
        drawn.add(new Draw(renderType, alpha));
    }
}
