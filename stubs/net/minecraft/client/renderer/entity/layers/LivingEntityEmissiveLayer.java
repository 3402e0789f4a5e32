// Stand-in for Minecraft's LivingEntityEmissiveLayer: a glowing layer drawn with its own model, texture and alpha.
package net.minecraft.client.renderer.entity.layers;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class LivingEntityEmissiveLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    private final MobRenderer<?, S, M> parent;
    private final Function<S, Identifier> texture;
    private final AlphaFunction<S> alpha;
    private final M model;
    private final Function<Identifier, RenderType> renderType;

    /**
     * alwaysVisible is ignored here; in Minecraft it lets the layer draw while the entity is
     * invisible.
     */
    public LivingEntityEmissiveLayer(MobRenderer<?, S, M> parent, Function<S, Identifier> texture, AlphaFunction<S> alpha,
                                     M model, Function<Identifier, RenderType> renderType, boolean alwaysVisible) {
        this.parent = parent;
        this.texture = texture;
        this.alpha = alpha;
        this.model = model;
        this.renderType = renderType;
    }

    public M getModel() {
        return model;
    }

    public void render(S state) {
        float value = alpha.apply(state, state.ageInTicks);
        if (value <= 0.0F) {
            return;
        }
        model.setupAnim(state);
        parent.draw(renderType.apply(texture.apply(state)), value);
    }

    public interface AlphaFunction<S> {
        float apply(S state, float ageInTicks);
    }
}
