/*
 * Tests the client side of a calibrated Warden in a client-only level: which texture and crystal
 * growth the renderer picks from the remaining calibration ticks, the heartbeat the entity plays
 * on client ticks, and how poses start and stop animations. Server sync is imitated by writing the
 * private static CALIBRATION_TICKS accessor through reflection, and render() then extracts a
 * render state and draws it. The renderer comes from the booted HOST, and its drawn list and
 * layers are read back to inspect what was drawn.
 */
package dev.torvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import dev.torvevel.client.model.TorveVelCrystalsModel;
import dev.torvevel.client.renderer.TorveVelRenderer;
import dev.torvevel.client.renderer.state.TorveVelRenderState;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.WardenRenderState;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Built by the host the mod was booted into, so it carries the mod's registered layers and
     * textures.
     */
    private final TorveVelRenderer renderer =
            (TorveVelRenderer) TestWorld.HOST.createRenderer(TorveVel.CALIBRATED_WARDEN.get());
    private final Level client = new Level(true);
    /**
     * The warden lives in the client level; the constructor adds it so that client ticks reach it.
     */
    private final TorveVelEntity warden = TorveVel.CALIBRATED_WARDEN.get().create(client);

    ClientTest() {
        client.addFreshEntity(warden);
    }

    // What the server's synched data brings to the client.
    @SuppressWarnings("unchecked")
    private void syncCalibrationTicks(int ticks) throws Exception {
        // The accessor is private and static, so it is read with getDeclaredField and get(null)
        // and cast to the Integer accessor it holds.
        Field accessor = TorveVelEntity.class.getDeclaredField("CALIBRATION_TICKS");
        accessor.setAccessible(true);
        warden.getEntityData().set((EntityDataAccessor<Integer>) accessor.get(null), ticks);
    }

    /**
     * Order matters: the ticks are synced first, then a fresh state is extracted at partial tick 0
     * and drawn, so scales and rotations reflect the new value.
     */
    private TorveVelRenderState render(int remainingTicks) throws Exception {
        syncCalibrationTicks(remainingTicks);
        WardenRenderState state = renderer.createRenderState();
        renderer.extractRenderState(warden, state, 0.0F);
        renderer.render(state);
        // The renderer's createRenderState makes a TorveVelRenderState, so the cast holds.
        return (TorveVelRenderState) state;
    }

    /**
     * Maps an identifier to its classpath resource, e.g.
     * torvevel:textures/entity/calibrated_warden.png becomes
     * /assets/torvevel/textures/entity/calibrated_warden.png.
     */
    private static String path(Identifier texture) {
        return "/assets/" + texture.namespace() + "/" + texture.path();
    }

    /**
     * Walks child parts by name from the main model's root, e.g. "bone", "body", "head".
     */
    private ModelPart part(String... path) {
        ModelPart part = renderer.getModel().root();
        for (String name : path) {
            part = part.getChild(name);
        }
        return part;
    }

    /**
     * Finds the first layer whose model is the crystals model, failing through orElseThrow if
     * none, and reads one scale axis from each of its four crystals in growth order.
     */
    private List<Float> crystalScales() {
        ModelPart root = renderer.layers.stream().map(layer -> layer.getModel())
                .filter(model -> model instanceof TorveVelCrystalsModel).findFirst().orElseThrow().root();
        ModelPart body = root.getChild("bone").getChild("body");
        return List.of(body.getChild("left_crystal").xScale, body.getChild("right_small_crystal").yScale,
                body.getChild("right_large_crystal").zScale, body.getChild("head").getChild("head_crystal").xScale);
    }

    @Test
    void theTextureFollowsCalibrationAndEveryModTextureDrawnShips() throws Exception {
        List<String> textures = new ArrayList<>();
        // Each value is the remaining calibration ticks; 215, 180, 120 and 60 map to stages 1, 3,
        // 4 and 7, and 0 maps back to the plain texture.
        for (int remaining : new int[] {215, 180, 120, 60, 0}) {
            TorveVelRenderState state = render(remaining);
            // The state counts as calibrating exactly when ticks remain.
            assertEquals(remaining > 0, state.calibrating);
            textures.add(renderer.getTextureLocation(state).path());
        }
        assertEquals(List.of("textures/entity/calibrated_warden_stage_1.png", "textures/entity/calibrated_warden_stage_3.png",
                "textures/entity/calibrated_warden_stage_4.png", "textures/entity/calibrated_warden_stage_7.png",
                "textures/entity/calibrated_warden.png"), textures);

        // Every draw whose texture is in the mod's namespace must have its file on the classpath;
        // the draw's text is the failure message.
        for (MobRenderer.Draw draw : renderer.drawn) {
            if (draw.renderType().texture().namespace().equals(TorveVel.MODID)) {
                assertNotNull(getClass().getResource(path(draw.renderType().texture())), draw.toString());
            }
        }
        assertTrue(renderer.drawn.stream().anyMatch(draw -> draw.renderType().texture().path().endsWith("crystals.png")));
    }

    @Test
    void crystalsGrowOneAfterAnotherAndTheCalibrationPoseLeavesTheRestPose() throws Exception {
        // Sets a fixed entity age before the renders below.
        warden.tickCount = 7;
        // With 215 ticks remaining, five ticks in, the first crystal is part grown, the second not
        // started and the body already tilted.
        render(215);
        assertEquals(0.0F, crystalScales().get(1));
        assertTrue(crystalScales().get(0) > 0.0F && crystalScales().get(0) < 1.0F);
        assertNotEquals(0.0F, part("bone", "body").xRot);

        // At 150 remaining the first two crystals are full, the third is growing and the head
        // crystal has not begun.
        render(150);
        assertEquals(List.of(1.0F, 1.0F), crystalScales().subList(0, 2));
        assertTrue(crystalScales().get(2) > 0.0F && crystalScales().get(2) < 1.0F);
        assertEquals(0.0F, crystalScales().get(3));

        // Once calibration is over, every crystal is full and the body, head and arm rotations are
        // back at zero.
        render(0);
        assertEquals(List.of(1.0F, 1.0F, 1.0F, 1.0F), crystalScales());
        assertEquals(List.of(0.0F, 0.0F, 0.0F), List.of(part("bone", "body").xRot, part("bone", "body", "head").zRot,
                part("bone", "body", "left_arm").zRot));
    }

    // The client ticks on which a heartbeat sounded.
    private List<Integer> heartbeatsOver(int ticks) {
        List<Integer> beats = new ArrayList<>();
        for (int tick = 1; tick <= ticks; tick++) {
            int before = client.sounds.size();
            client.tick();
            if (client.sounds.size() > before) {
                assertEquals(SoundEvents.WARDEN_HEARTBEAT, client.sounds.get(before).sound());
                beats.add(tick);
            }
        }
        return beats;
    }

    @Test
    void aCalibratingWardenBeatsItsOwnHeartbeatOnTheClient() throws Exception {
        warden.startCalibration();
        // At the start of calibration the beats come every 18 ticks: 1, 19, 37, 55.
        assertEquals(List.of(1, 19, 37, 55), heartbeatsOver(60));

        // With 132 ticks remaining, the gaps from the second beat on shrink to 8 ticks.
        syncCalibrationTicks(132);
        List<Integer> beats = heartbeatsOver(40);
        assertEquals(List.of(8, 8), List.of(beats.get(2) - beats.get(1), beats.get(3) - beats.get(2)));

        WardenRenderState state = renderer.createRenderState();
        renderer.extractRenderState(warden, state, 1.0F);
        // The render state takes its heart animation from the entity's calibration value at the
        // same partial tick.
        assertEquals(warden.getCalibrationHeartAnimation(1.0F), state.heartAnimation);
        assertTrue(state.heartAnimation > 0.0F);

        // Once the remaining ticks sync to 0, a single client tick brings the heart animation to
        // zero.
        syncCalibrationTicks(0);
        client.tick();
        assertEquals(0.0F, warden.getCalibrationHeartAnimation(1.0F));
    }

    @Test
    void goingBackToStandingStopsTheDiggingAndEmergingAnimations() {
        // Each pose change starts its own animation and stops the other; going back to STANDING
        // stops emerging as well.
        warden.setPose(Pose.DIGGING);
        assertTrue(warden.diggingAnimationState.isStarted());
        warden.setPose(Pose.EMERGING);
        assertFalse(warden.diggingAnimationState.isStarted());
        assertTrue(warden.emergeAnimationState.isStarted());

        warden.setPose(Pose.STANDING);
        assertFalse(warden.emergeAnimationState.isStarted());
    }
}
