/*
 * Draws the TorveVel body with the warden model and, while the render state is calibrating, adds a
 * calibration pose on top of the warden animation. The pose depends on calibrationProgress from 0
 * to 1 and on ageInTicks. Writhing swells and fades out by 0.56. A backward arch builds from 0.18
 * to 0.36 and is released at 0.50 to 0.53. A forward collapse follows at 0.515 to 0.535 and
 * recovers by 0.977.
 */
package dev.torvevel.client.model;

import dev.torvevel.client.renderer.state.TorveVelRenderState;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.monster.warden.WardenModel;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.util.Mth;

public class TorveVelBodyModel extends WardenModel {
    public TorveVelBodyModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(WardenRenderState state) {
        super.setupAnim(state);

        // Other render states, or a TorveVel state that is not calibrating, keep the plain warden
        // pose.
        if (!(state instanceof TorveVelRenderState calibratedState) || !calibratedState.calibrating) {
            return;
        }

        applyCalibrationBodyPose(calibratedState, calibratedState.calibrationProgress);
    }

    private void applyCalibrationBodyPose(TorveVelRenderState state, float progress) {
    float time = state.ageInTicks;

    float transformationFade = 1.0F - getGrowthScale(progress, 0.50F, 0.56F);
    // Peaks at 1 at progress 0.5. Example: at 0.53 the fade is 0.5 and sin(0.53π) is about 0.996,
    // so intensity is about 0.498.
    float intensity = Mth.sin(progress * (float) Math.PI);
    intensity *= transformationFade;

    float archBuild = getGrowthScale(progress, 0.18F, 0.36F);
    float archRelease = 1.0F - getGrowthScale(progress, 0.50F, 0.53F);
    float finalArch = archBuild * archRelease;

    float archWrithingIn = getGrowthScale(progress, 0.32F, 0.39F);
    float archWrithingOut = 1.0F - getGrowthScale(progress, 0.50F, 0.53F);
    // The extra arch spasm starts later than the arch itself and ends with its release.
    float archWrithing = archWrithingIn * archWrithingOut;

    float collapseIn = getGrowthScale(progress, 0.515F, 0.535F);
    float collapseRecovery = 1.0F - getGrowthScale(progress, 0.78F, 0.977F);
    // Zero until the collapse starts at 0.515, and back to zero once recovery completes at 0.977.
    float collapse = collapseIn * collapseRecovery;

    // Sine waves at different frequencies and phases driven by ageInTicks, so the motion does not
    // repeat in step.
    float slowPulse = Mth.sin(time * 0.32F);
    float tremor = Mth.sin(time * 2.8F);
    float asymmetry = Mth.sin(time * 1.13F + 0.9F);
    float spasm = Mth.sin(time * 5.1F + progress * 9.0F);
    float secondarySpasm = Mth.sin(time * 3.7F + 2.1F);
    float archSpasmA = Mth.sin(time * 2.2F + 0.45F);
    float archSpasmB = Mth.sin(time * 3.1F + 1.35F);

    // Every change adds to the pose set by super.setupAnim, so the warden animation keeps running
    // underneath.
    body.xRot += 0.100F * intensity + 0.070F * slowPulse * intensity;
    body.zRot += 0.075F * asymmetry * intensity + 0.025F * tremor * intensity;
    body.yRot += 0.045F * secondarySpasm * intensity;
    body.y += 0.85F * Mth.abs(slowPulse) * intensity;

    // Subtracting from xRot here tilts the opposite way from the collapse terms, which add to
    // xRot.
    body.xRot -= 0.360F * finalArch;

    body.xRot -= 0.080F * archSpasmA * archWrithing;
    body.zRot += 0.050F * archSpasmB * archWrithing;
    body.yRot += 0.080F * archSpasmA * archWrithing;

    head.xRot += 0.055F * tremor * intensity;
    head.yRot += 0.055F * asymmetry * intensity;
    head.zRot += 0.085F * spasm * intensity;

    head.xRot -= 0.700F * finalArch;

    head.xRot -= 0.100F * archSpasmB * archWrithing;
    head.yRot += 0.120F * archSpasmA * archWrithing;
    head.zRot += 0.160F * archSpasmB * archWrithing;

    leftArm.xRot += 0.200F * slowPulse * intensity + 0.075F * spasm * intensity;
    leftArm.yRot += 0.035F * secondarySpasm * intensity;
    leftArm.zRot += 0.130F * intensity + 0.055F * asymmetry * intensity;

    rightArm.xRot += -0.170F * slowPulse * intensity - 0.065F * spasm * intensity;
    rightArm.yRot -= 0.035F * secondarySpasm * intensity;
    rightArm.zRot -= 0.130F * intensity - 0.055F * asymmetry * intensity;

    // Both arms drop by the same amount, while rotations are mirrored by flipped signs on the
    // right arm.
    leftArm.y += 0.550F * intensity;
    rightArm.y += 0.550F * intensity;

    leftArm.xRot += 0.200F * finalArch;
    rightArm.xRot += 0.200F * finalArch;

    leftArm.zRot += 0.080F * finalArch;
    rightArm.zRot -= 0.080F * finalArch;

    leftArm.y += 0.350F * finalArch;
    rightArm.y += 0.350F * finalArch;

    leftArm.zRot += 0.050F * archSpasmA * archWrithing;
    rightArm.zRot -= 0.050F * archSpasmA * archWrithing;

    leftArm.xRot += 0.040F * archSpasmB * archWrithing;
    rightArm.xRot -= 0.040F * archSpasmB * archWrithing;

    body.xRot += 0.680F * collapse;
    body.y += 1.250F * collapse;

    head.xRot += 0.550F * collapse;
    head.y += 0.800F * collapse;

    leftArm.y += 1.400F * collapse;
    rightArm.y += 1.400F * collapse;
    leftArm.xRot -= 0.680F * collapse;
    rightArm.xRot -= 0.680F * collapse;
    leftArm.zRot += 0.025F * collapse;
    rightArm.zRot -= 0.025F * collapse;

    // Scaled by collapse, so this tremor only appears while the body is collapsed or recovering.
    float recoveryTremor = (tremor * 0.7F + secondarySpasm * 0.3F) * collapse;

    body.zRot += 0.020F * recoveryTremor;
    body.yRot += 0.010F * recoveryTremor;

    head.zRot += 0.032F * recoveryTremor;
    head.yRot += 0.014F * recoveryTremor;

    leftArm.xRot += 0.018F * recoveryTremor;
    rightArm.xRot -= 0.018F * recoveryTremor;
    leftArm.zRot += 0.012F * recoveryTremor;
    rightArm.zRot -= 0.012F * recoveryTremor;
}    

    /**
     * Smoothstep from 0 at start to 1 at end, clamped outside that range; start and end must
     * differ. Example: progress 0.225 in 0.18..0.36 gives value 0.25 and a result of 0.15625.
     */
    protected static float getGrowthScale(float progress, float start, float end) {
        float value = Mth.clamp((progress - start) / (end - start), 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }
}
