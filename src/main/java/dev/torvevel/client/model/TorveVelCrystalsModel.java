/*
 * Defines a warden-shaped part tree in which only four crystal boxes have cubes, and scales those
 * crystals by calibration progress each time the model is posed. The constructor fetches the
 * crystals from the inherited body and head parts, so the names in createBodyLayer and in the
 * constructor must agree. setupAnim poses through the superclass first, then gives each crystal
 * its own slice of progress; the slices end at 0.43, so the crystals grow one after another.
 */
package dev.torvevel.client.model;

import dev.torvevel.client.renderer.state.TorveVelRenderState;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.resources.Identifier;

/*
 * The amethyst crystals that grow on the calibrated Warden. The Warden's parts are empty here and only
 * carry the crystals, so that they follow the calibration pose of TorveVelBodyModel.
 */
public class TorveVelCrystalsModel extends TorveVelBodyModel {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("torvevel", "calibrated_warden_crystals"), "main");

    // Calibration progress at which each crystal is complete, as in TorveVelEntity.tickCalibration.
    private static final float LEFT_CRYSTAL_COMPLETE = 0.145F;
    /**
     * Windows sit end to end: 0 to 0.145, 0.145 to 0.24, 0.24 to 0.34, 0.34 to 0.43.
     */
    private static final float RIGHT_SMALL_CRYSTAL_COMPLETE = 0.24F;
    private static final float RIGHT_LARGE_CRYSTAL_COMPLETE = 0.34F;
    private static final float HEAD_CRYSTAL_COMPLETE = 0.43F;

    /**
     * Each box spans y from minus its height to 0, so the part's pivot is the crystal's base and
     * scaling grows it out from there.
     */
    private final ModelPart leftCrystal;
    private final ModelPart rightSmallCrystal;
    private final ModelPart rightLargeCrystal;
    private final ModelPart headCrystal;

    public TorveVelCrystalsModel(ModelPart root) {
        super(root);
        // super(root) has already set body and head; getChild throws on an absent name, so these
        // must match createBodyLayer.
        this.leftCrystal = body.getChild("left_crystal");
        this.rightSmallCrystal = body.getChild("right_small_crystal");
        this.rightLargeCrystal = body.getChild("right_large_crystal");
        this.headCrystal = head.getChild("head_crystal");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Offsets add along the chain, in model pixels with negative y up: bone at y 24, body at
        // 24 - 21 = 3, head at 3 - 13 = -10.
        PartDefinition bone = root.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));
        PartDefinition body = bone.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, -21.0F, 0.0F));
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0.0F, -13.0F, 0.0F));

        head.addOrReplaceChild("right_tendril", CubeListBuilder.create(), PartPose.offset(-8.0F, -12.0F, 0.0F));
        head.addOrReplaceChild("left_tendril", CubeListBuilder.create(), PartPose.offset(8.0F, -12.0F, 0.0F));
        body.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-13.0F, -13.0F, 1.0F));
        body.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(13.0F, -13.0F, 1.0F));
        body.addOrReplaceChild("right_ribcage", CubeListBuilder.create(), PartPose.offset(-7.0F, -2.0F, -4.0F));
        body.addOrReplaceChild("left_ribcage", CubeListBuilder.create(), PartPose.offset(7.0F, -2.0F, -4.0F));
        bone.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-5.9F, -13.0F, 0.0F));
        bone.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(5.9F, -13.0F, 0.0F));

        // A box's texture strip is 2 × (width + depth) wide, so the offsets sit side by side: 2 ×
        // (3 + 3) = 12, then 12 + 8 = 20, then 20 + 16 = 36.
        body.addOrReplaceChild("left_crystal",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -7.0F, -1.5F, 3.0F, 7.0F, 3.0F),
                PartPose.offsetAndRotation(5.0F, -12.0F, 4.0F, -0.35F, 0.0F, 0.45F));
        body.addOrReplaceChild("right_small_crystal",
                CubeListBuilder.create().texOffs(12, 0).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-3.0F, -12.0F, 4.0F, -0.30F, 0.0F, -0.30F));
        body.addOrReplaceChild("right_large_crystal",
                CubeListBuilder.create().texOffs(20, 0).addBox(-2.0F, -10.0F, -2.0F, 4.0F, 10.0F, 4.0F),
                PartPose.offsetAndRotation(-6.5F, -11.0F, 3.0F, -0.40F, 0.0F, -0.55F));
        // On head, not body, so this crystal also follows head rotation.
        head.addOrReplaceChild("head_crystal",
                CubeListBuilder.create().texOffs(36, 0).addBox(-1.5F, -8.0F, -1.5F, 3.0F, 8.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -16.0F, 0.0F, -0.20F, 0.0F, 0.0F));

        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(WardenRenderState state) {
        super.setupAnim(state);

        // A state of another class, or one not calibrating, keeps progress at 1.0, past every
        // window; at 0.2, say, the left crystal's window is over, the small right one is inside
        // its window and the last two have not begun.
        float progress = 1.0F;
        if (state instanceof TorveVelRenderState calibratedState && calibratedState.calibrating) {
            progress = calibratedState.calibrationProgress;
        }

        // These run after the superclass pass, so that pass cannot overwrite the scales set here.
        setScale(leftCrystal, getGrowthScale(progress, 0.0F, LEFT_CRYSTAL_COMPLETE));
        setScale(rightSmallCrystal, getGrowthScale(progress, LEFT_CRYSTAL_COMPLETE, RIGHT_SMALL_CRYSTAL_COMPLETE));
        setScale(rightLargeCrystal, getGrowthScale(progress, RIGHT_SMALL_CRYSTAL_COMPLETE, RIGHT_LARGE_CRYSTAL_COMPLETE));
        setScale(headCrystal, getGrowthScale(progress, RIGHT_LARGE_CRYSTAL_COMPLETE, HEAD_CRYSTAL_COMPLETE));
    }

    private static void setScale(ModelPart crystal, float scale) {
        crystal.xScale = scale;
        crystal.yScale = scale;
        crystal.zScale = scale;
    }
}
