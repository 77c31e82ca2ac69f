/*
 * Connects the flashlight to the client. It registers the toggle and brightness keys, moves old
 * key bindings at setup and listens to three game events. Each client tick handles key presses,
 * drives MonsterFlicker and then sends the lamp state through ClientLampStates. Each frame begins
 * the renderer's frame and updates FlashlightState, and after the level is drawn the renderer
 * captures the camera matrices and draws the beam. When no world is loaded, the tick resets the
 * flashlight, the flicker and the remote lamp states.
 */
package dev.torritor;

import com.mojang.blaze3d.platform.InputConstants;

import dev.torritor.network.LampNetwork;
import dev.torritor.render.NativeFlashlightRenderer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class TorriTorClient {
    /**
     * The defaults are F for the toggle and minus and equals for brightness; the names and the
     * category are translation keys.
     */
    private static final KeyMapping TOGGLE = new KeyMapping(
            "key.torritor.toggle", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F, "key.categories.torritor");
    private static final KeyMapping DIMMER = new KeyMapping(
            "key.torritor.dimmer", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_MINUS, "key.categories.torritor");
    private static final KeyMapping BRIGHTER = new KeyMapping(
            "key.torritor.brighter", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_EQUAL, "key.categories.torritor");

    public TorriTorClient(IEventBus modBus) {
        // Incoming LampUpdate messages are routed to ClientLampStates.receive.
        LampNetwork.clientSink(ClientLampStates::receive);
        // The config is loaded in the constructor, before the setup event, because setup reads
        // moveOffhandToG.
        FlashlightState.loadConfig();
        modBus.addListener(this::registerKeys);
        modBus.addListener(this::setup);

        NeoForge.EVENT_BUS.addListener(this::tick);
        NeoForge.EVENT_BUS.addListener(this::render);
        NeoForge.EVENT_BUS.addListener(this::levelStage);
    }

    private void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
        event.register(DIMMER);
        event.register(BRIGHTER);
    }

    private void setup(FMLClientSetupEvent event) {
        // Key changes are queued with enqueueWork so they run on the main thread, where the
        // options can be changed and saved.
        event.enqueueWork(() -> {
            var mc = Minecraft.getInstance();
            var changed = false;
            // Move old bracket bindings to the current defaults and free F from swap-offhand.
            if (DIMMER.getKey().equals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_LEFT_BRACKET))) {
                DIMMER.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_MINUS));
                changed = true;
            }
            if (BRIGHTER.getKey().equals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_RIGHT_BRACKET))) {
                BRIGHTER.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_EQUAL));
                changed = true;
            }
            // Swap-offhand moves from F to G only if it is still bound to F and the config allows
            // it, so a binding the user chose is left alone.
            if (FlashlightState.config.moveOffhandToG
                    && mc.options.keySwapOffhand.getKey()
                    .equals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_F))) {
                mc.options.keySwapOffhand.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_G));
                changed = true;
            }
            if (changed) {
                // resetMapping rebuilds the key lookup so the new bindings take effect, and save
                // writes them to the options file.
                KeyMapping.resetMapping();
                mc.options.save();
            }
        });
    }

    private void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            FlashlightState.reset();
            MonsterFlicker.reset();
            ClientLampStates.clear();
            return;
        }
        if (!mc.player.isAlive()) {
            // Dying turns the lamp off locally; it stays off after respawn until it is toggled
            // again.
            FlashlightState.enabled = false;
        }
        while (TOGGLE.consumeClick()) {
            // Clicks made while a screen is open are still drained, so they do not fire after the
            // screen closes.
            if (mc.screen != null) {
                continue;
            }
            FlashlightState.enabled = !FlashlightState.enabled;
            FlashlightAudio.playSwitch(FlashlightState.enabled);
            mc.player.displayClientMessage(Component.translatable(FlashlightState.enabled
                    ? "message.torritor.on" : "message.torritor.off"), true);
        }
        // Presses within one tick are summed, so two dimmer presses and one brighter press give
        // one step down by 0.1 and a single save.
        var brightnessSteps = 0;
        while (DIMMER.consumeClick()) {
            if (mc.screen == null) brightnessSteps--;
        }
        while (BRIGHTER.consumeClick()) {
            if (mc.screen == null) brightnessSteps++;
        }
        if (brightnessSteps != 0) {
            FlashlightState.config.brightness = Brightness.step(
                    FlashlightState.config.brightness, brightnessSteps);
            FlashlightState.saveConfig();
            // The message shows brightness as a percentage, so 1.2 shows as 120.
            mc.player.displayClientMessage(Component.translatable(
                    "message.torritor.brightness",
                    Math.round(FlashlightState.config.brightness * 100.0)), true);
        }
        // Flicker ticks before sync, so the gain sent this tick already includes the pattern's new
        // state.
        MonsterFlicker.tick();
        ClientLampStates.sync();
    }

    /**
     * Runs before each frame, so the direction and fade are eased once per rendered frame rather
     * than once per tick.
     */
    private void render(RenderFrameEvent.Pre event) {
        NativeFlashlightRenderer.beginFrame();
        FlashlightState.update();
    }

    private void levelStage(RenderLevelStageEvent event) {
        // This event fires for several stages each frame, and the beam is captured and drawn only
        // at AFTER_LEVEL.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            NativeFlashlightRenderer.capture(
                    event.getModelViewMatrix(),
                    event.getProjectionMatrix(),
                    event.getCamera(),
                    event.getPartialTick().getGameTimeDeltaPartialTick(false)
            );
            NativeFlashlightRenderer.render();
        }
    }
}
