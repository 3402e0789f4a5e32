package dev.torvevel.client.renderer.layer;

/**
 * This class has no members and draws nothing itself.
 */
public class TorveVelCrystalsLayer {
    // the layer is part of TorveVelRenderer
}
