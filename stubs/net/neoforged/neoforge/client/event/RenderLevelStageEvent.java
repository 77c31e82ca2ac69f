// Stand-in for NeoForge's RenderLevelStageEvent; the loader cannot be had here.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

/**
 * Holds a level render pass's stage, matrices, camera and partial tick; this stub has only the
 * after-level stage, unlike NeoForge, which also has earlier stages.
 */
public class RenderLevelStageEvent extends Event {
    public enum Stage {
        AFTER_LEVEL
    }

    private final Stage stage;
    private final Matrix4f modelView;
    private final Matrix4f projection;
    private final Camera camera;
    private final DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelView, Matrix4f projection, Camera camera,
                                 DeltaTracker partialTick) {
        this.stage = stage;
        this.modelView = modelView;
        this.projection = projection;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }
    public Matrix4f getModelViewMatrix() { return modelView; }
    public Matrix4f getProjectionMatrix() { return projection; }
    public Camera getCamera() { return camera; }
    public DeltaTracker getPartialTick() { return partialTick; }
}
