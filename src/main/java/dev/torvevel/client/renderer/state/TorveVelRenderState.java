/*
 * Warden render state plus calibration flag and progress; the defaults select the final texture.
 */
package dev.torvevel.client.renderer.state;

import net.minecraft.client.renderer.entity.state.WardenRenderState;

public class TorveVelRenderState extends WardenRenderState {
    public boolean calibrating = false;
    public float calibrationProgress = 1.0F;
}
