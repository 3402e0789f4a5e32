// Stand-in for Minecraft's ModelPart: a named tree of parts, each with a pose that setupAnim resets to the baked one.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final List<float[]> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<float[]> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
        resetPose();
    }

    /**
     * Unlike Minecraft, the scales always go back to 1 here, since this PartPose has no scale to
     * restore.
     */
    public void resetPose() {
        x = initialPose.x();
        y = initialPose.y();
        z = initialPose.z();
        xRot = initialPose.xRot();
        yRot = initialPose.yRot();
        zRot = initialPose.zRot();
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }
}
