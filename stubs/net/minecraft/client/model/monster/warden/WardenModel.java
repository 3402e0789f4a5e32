// Stand-in for Minecraft's WardenModel: reads the warden part tree; the game's own animations are not rebuilt.
package net.minecraft.client.model.monster.warden;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.WardenRenderState;

public class WardenModel extends EntityModel<WardenRenderState> {
    protected final ModelPart bone;
    protected final ModelPart body;
    protected final ModelPart head;
    protected final ModelPart rightTendril;
    protected final ModelPart leftTendril;
    protected final ModelPart leftLeg;
    protected final ModelPart leftArm;
    protected final ModelPart leftRibcage;
    protected final ModelPart rightArm;
    protected final ModelPart rightLeg;
    protected final ModelPart rightRibcage;

    public WardenModel(ModelPart root) {
        super(root);
        this.bone = root.getChild("bone");
        this.body = bone.getChild("body");
        this.head = body.getChild("head");
        this.rightTendril = head.getChild("right_tendril");
        this.leftTendril = head.getChild("left_tendril");
        this.leftLeg = bone.getChild("left_leg");
        this.leftArm = body.getChild("left_arm");
        this.leftRibcage = body.getChild("left_ribcage");
        this.rightArm = body.getChild("right_arm");
        this.rightLeg = bone.getChild("right_leg");
        this.rightRibcage = body.getChild("right_ribcage");
    }

    /**
     * setupAnim adds nothing to the base pass here, while Minecraft's WardenModel animates head,
     * tendrils, arms, legs and ribcage from the render state.
     */
    @Override
    public void setupAnim(WardenRenderState state) {
        super.setupAnim(state);
    }
}
