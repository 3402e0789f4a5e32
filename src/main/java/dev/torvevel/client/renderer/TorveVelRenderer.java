/*
 * Draws the calibrating mob with vanilla warden meshes wrapped in the mod's body model, plus
 * glowing overlays and a crystal layer. Each frame, extractRenderState copies the entity's
 * animation values, calibration flag and calibration progress into the render state.
 * getTextureLocation then maps that progress onto one of seven stage textures or the final
 * texture. The tendril layer reuses that chosen texture, and the tendril and heart layers take
 * their alpha from values set during extraction.
 */
package dev.torvevel.client.renderer;

import dev.torvevel.TorveVelEntity;
import dev.torvevel.client.model.TorveVelBodyModel;
import dev.torvevel.client.model.TorveVelCrystalsModel;
import dev.torvevel.client.renderer.state.TorveVelRenderState;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.warden.WardenModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.LivingEntityEmissiveLayer;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class TorveVelRenderer extends MobRenderer<TorveVelEntity, WardenRenderState, WardenModel> {
    /**
     * Stage textures are picked in order by the progress bands in getTextureLocation;
     * FINAL_TEXTURE covers everything past the last band and all non-calibrating frames.
     */
    private static final Identifier TEXTURE_STAGE_1 = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden_stage_1.png");
    private static final Identifier TEXTURE_STAGE_2 = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden_stage_2.png");
    private static final Identifier TEXTURE_STAGE_3 = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden_stage_3.png");
    private static final Identifier TEXTURE_STAGE_4 = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden_stage_4.png");
    private static final Identifier TEXTURE_STAGE_5 = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden_stage_5.png");
    private static final Identifier TEXTURE_STAGE_6 = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden_stage_6.png");
    private static final Identifier TEXTURE_STAGE_7 = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden_stage_7.png");
    private static final Identifier FINAL_TEXTURE   = Identifier.fromNamespaceAndPath("torvevel", "textures/entity/calibrated_warden.png");

    /**
     * These overlays reuse vanilla warden textures in the default namespace, drawn over this mob's
     * own body texture.
     */
    private static final Identifier BIOLUMINESCENT_LAYER_TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/warden/warden_bioluminescent_layer.png");

    private static final Identifier HEART_TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/warden/warden_heart.png");

    private static final Identifier PULSATING_SPOTS_TEXTURE_1 =
            Identifier.withDefaultNamespace("textures/entity/warden/warden_pulsating_spots_1.png");

    private static final Identifier PULSATING_SPOTS_TEXTURE_2 =
            Identifier.withDefaultNamespace("textures/entity/warden/warden_pulsating_spots_2.png");

    public TorveVelRenderer(EntityRendererProvider.Context context) {
        // The body reuses the vanilla warden mesh inside the mod's body model, and 0.9F is the
        // shadow radius.
        super(context, new TorveVelBodyModel(context.bakeLayer(ModelLayers.WARDEN)), 0.9F);

        // Each overlay gets its own model instance baked from its matching warden layer; constant
        // alpha 1.0F keeps the bioluminescent glow fully visible.
        WardenModel bioluminescentModel = new TorveVelBodyModel(context.bakeLayer(ModelLayers.WARDEN_BIOLUMINESCENT));
        this.addLayer(new LivingEntityEmissiveLayer<>(this, state -> BIOLUMINESCENT_LAYER_TEXTURE,
                (state, ageInTicks) -> 1.0F, bioluminescentModel,
                RenderTypes::entityTranslucentEmissive, false));

        WardenModel pulsatingSpotsModel1 = new TorveVelBodyModel(context.bakeLayer(ModelLayers.WARDEN_PULSATING_SPOTS));
        // Alpha is max(0, cos(age*0.045)*0.25): at age 0 it is 0.25, and it reaches 0 near age
        // 34.9 (pi/2 divided by 0.045), giving a cycle of about 139.6 ticks.
        this.addLayer(new LivingEntityEmissiveLayer<>(this, state -> PULSATING_SPOTS_TEXTURE_1,
                (state, ageInTicks) -> Math.max(0.0F, Mth.cos(ageInTicks * 0.045F) * 0.25F), pulsatingSpotsModel1,
                RenderTypes::entityTranslucentEmissive, false));

        // A second model instance is baked from the same layer so the two spot textures render
        // independently.
        WardenModel pulsatingSpotsModel2 = new TorveVelBodyModel(context.bakeLayer(ModelLayers.WARDEN_PULSATING_SPOTS));
        this.addLayer(new LivingEntityEmissiveLayer<>(this, state -> PULSATING_SPOTS_TEXTURE_2,
                (state, ageInTicks) -> Math.max(0.0F, Mth.cos(ageInTicks * 0.045F + (float) Math.PI) * 0.25F), pulsatingSpotsModel2,
                RenderTypes::entityTranslucentEmissive, false));

        WardenModel tendrilsModel = new TorveVelBodyModel(context.bakeLayer(ModelLayers.WARDEN_TENDRILS));
        // The tendrils use the current stage texture so their glow matches the body, with alpha
        // from tendrilAnimation set in extractRenderState.
        this.addLayer(new LivingEntityEmissiveLayer<>(this, state -> this.getTextureLocation(state),
                (state, ageInTicks) -> state.tendrilAnimation, tendrilsModel,
                RenderTypes::entityTranslucentEmissive, false));

        WardenModel heartModel = new TorveVelBodyModel(context.bakeLayer(ModelLayers.WARDEN_HEART));
        // Heart alpha comes from heartAnimation, which extractRenderState fills from a different
        // entity method while calibrating.
        this.addLayer(new LivingEntityEmissiveLayer<>(this, state -> HEART_TEXTURE,
                (state, ageInTicks) -> state.heartAnimation, heartModel,
                RenderTypes::entityTranslucentEmissive, false));

        var crystalModel = new TorveVelCrystalsModel(
                context.bakeLayer(TorveVelCrystalsModel.LAYER_LOCATION));

        // Crystals use a cutout, culled render type instead of translucent emissive, at constant
        // full alpha.
        this.addLayer(new LivingEntityEmissiveLayer<>(this, state -> CRYSTAL_TEXTURE,
                (state, ageInTicks) -> 1.0F, crystalModel,
                RenderTypes::entityCutoutCull, false));

    }

    private static final Identifier CRYSTAL_TEXTURE =
            Identifier.fromNamespaceAndPath("torvevel",
                    "textures/entity/calibrated_warden_crystals.png");

    @Override
    public Identifier getTextureLocation(WardenRenderState state) {
        // Only a TorveVelRenderState with calibrating set gets a staged texture.
        if (state instanceof TorveVelRenderState calibrated && calibrated.calibrating) {
            float t = calibrated.calibrationProgress;

            // Bands are checked from lowest upward, so t = 0.3 fails the first three and returns
            // stage 4, the widest band (0.28 to 0.535); t of 0.76 or more reaches FINAL_TEXTURE.
            if (t < 0.08F) return TEXTURE_STAGE_1;
            if (t < 0.18F) return TEXTURE_STAGE_2;
            if (t < 0.28F) return TEXTURE_STAGE_3;
            if (t < 0.535F) return TEXTURE_STAGE_4;
            if (t < 0.6F) return TEXTURE_STAGE_5;
            if (t < 0.68F) return TEXTURE_STAGE_6;
            if (t < 0.76F) return TEXTURE_STAGE_7;
            return FINAL_TEXTURE;
        }

        return FINAL_TEXTURE;
    }

    @Override
    public WardenRenderState createRenderState() {
        // The calibration fields only exist on this subclass, so without it every frame would fall
        // back to FINAL_TEXTURE.
        return new TorveVelRenderState();
    }

    @Override
    public void extractRenderState(TorveVelEntity entity, WardenRenderState state, float partialTicks) {
        // The base state is filled first, then the warden-specific values are written over it.
        super.extractRenderState(entity, state, partialTicks);
        state.tendrilAnimation = entity.getTendrilAnimation(partialTicks);
        // During calibration the heart glow follows the calibration heart animation instead of the
        // normal one.
        if (entity.isCalibrating()) {
            state.heartAnimation = entity.getCalibrationHeartAnimation(partialTicks);
        } else {
            state.heartAnimation = entity.getHeartAnimation(partialTicks);
        }
        // Copying each animation state lets the model play roar, sniff, emerge, dig, attack and
        // sonic boom poses.
        state.roarAnimationState.copyFrom(entity.roarAnimationState);
        state.sniffAnimationState.copyFrom(entity.sniffAnimationState);
        state.emergeAnimationState.copyFrom(entity.emergeAnimationState);
        state.diggingAnimationState.copyFrom(entity.diggingAnimationState);
        state.attackAnimationState.copyFrom(entity.attackAnimationState);
        state.sonicBoomAnimationState.copyFrom(entity.sonicBoomAnimationState);
        // The state is typed as WardenRenderState, so the cast guards the calibration fields.
        if (state instanceof TorveVelRenderState calibrated) {
            calibrated.calibrating = entity.isCalibrating();
            calibrated.calibrationProgress = entity.getCalibrationProgress(partialTicks);
        }
    }
}
