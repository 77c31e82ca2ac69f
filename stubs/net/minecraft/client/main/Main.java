// Stand-in for the game's launcher with NeoForge's loader; neither can be had here. It loads the mod
// as the loader does, runs the client with its integrated server in one process, and takes commands
// from standard input, one a line (README lists them), printing what the game would show.
package net.minecraft.client.main;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.torritor.network.LampRequest;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class Main {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    /** The scene: a wall facing the camera, and a nearer block over the lower right of the view. */
    private static final float WALL = 6F;
    private static final float BLOCK = 2F;
    private static final Minecraft MC = Minecraft.getInstance();
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final Level LEVEL = new Level();
    /** Each player's client copy and server copy, by name; the local player is "me". */
    private static final Map<String, Player[]> PLAYERS = new HashMap<>();
    private static float walkSpeed;

    private Main() {
    }

    /**
     * Unlike the game's main, this one reads no arguments; commands come from standard input one
     * per line, and blank lines or lines starting with # are skipped.
     */
    public static void main(String[] args) throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        GLFW.glfwInit();
        // The window stays hidden and only gives an OpenGL 3.2 core context, where the game shows
        // its window.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        var window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft", 0, 0);
        if (window == 0) throw new IllegalStateException("No OpenGL 3.2 window; is there a display?");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
        MC.mainRenderTarget = new RenderTarget(WIDTH, HEIGHT);

        IEventBus modBus = BusBuilder.builder().build();
        loadMod(modBus);
        MC.options = new Options(Path.of("").toAbsolutePath());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(MC.options));
        MC.options.load();
        modBus.post(new FMLClientSetupEvent()).work.forEach(Runnable::run);
        MC.singleplayerServer = SERVER;
        join();

        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            var words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            try {
                run(words);
            } catch (Exception e) {
                System.out.println("error: " + line.trim() + ": " + e);
            }
        }
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }

    /**
     * Reads META-INF/neoforge.mods.toml, loads the mod's language, and builds the class that @Mod
     * names with that mod id, with the mod bus.
     */
    private static void loadMod(IEventBus modBus) throws Exception {
        var toml = Main.class.getResource("/META-INF/neoforge.mods.toml");
        var text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
        var id = field(text, "modId");
        ModList.get().mods.put(id, new ModContainer(field(text, "version")));
        try (var lang = Main.class.getResourceAsStream("/assets/" + id + "/lang/en_us.json")) {
            JsonParser.parseReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> Component.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
        }
        var root = Path.of(toml.toURI()).getParent().getParent();
        try (var files = Files.walk(root)) {
            for (var file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                var name = root.relativize(file).toString().replace(File.separatorChar, '.');
                var type = Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader());
                var mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(id)) type.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
    }

    private static String field(String toml, String key) {
        var matcher = Pattern.compile(key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) throw new IllegalStateException("neoforge.mods.toml has no " + key);
        return matcher.group(1);
    }

    private static void run(String[] w) throws Exception {
        switch (w[0]) {
            case "key" -> KeyMapping.click(InputConstants.getKey(w[1]));
            case "tick" -> repeat(w, Main::tick);
            case "frame" -> repeat(w, Main::frame);
            case "screenshot" -> screenshot(w[1]);
            case "look" -> move(player("me"), Double.NaN, 0, 0, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            case "walk" -> {
                walkSpeed = Float.parseFloat(w[1]);
                for (var p : player("me")) p.sprinting = w.length > 2 && w[2].equals("sprint");
            }
            case "mob" -> {
                var mob = new Monster();
                mob.x = Double.parseDouble(w[1]);
                mob.y = Double.parseDouble(w[2]);
                mob.z = Double.parseDouble(w[3]);
                LEVEL.entities.add(mob);
            }
            case "screen" -> MC.screen = w[1].equals("open") ? new Screen() : null;
            case "pause" -> MC.paused = w[1].equals("on");
            case "view" -> MC.options.cameraType = w[1].equals("first") ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK;
            case "die" -> {
                var p = player(w.length > 1 ? w[1] : "me");
                p[0].alive = p[1].alive = false;
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(p[1]));
            }
            case "respawn" -> {
                // Respawn here only marks both copies alive and posts no event, where NeoForge
                // posts a respawn event.
                for (var p : player("me")) p.alive = true;
            }
            case "leave" -> {
                quit("me");
                MC.player = null;
                MC.level = null;
                MC.connection = null;
            }
            case "join" -> join();
            case "player" -> {
                var fresh = !PLAYERS.containsKey(w[1]);
                var p = fresh ? login(w[1]) : PLAYERS.get(w[1]);
                move(p, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        w.length > 6 ? Float.parseFloat(w[5]) : 0F, w.length > 6 ? Float.parseFloat(w[6]) : 0F);
                if (fresh) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p[1]));
            }
            case "lamp" -> PayloadRegistrar.toServer((ServerPlayer) player(w[1])[1],
                    new LampRequest(w[2].equals("on"), w.length > 3 ? Float.parseFloat(w[3]) : 1F));
            case "dimension" -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player(w[1])[1]));
            case "quit" -> quit(w[1]);
            case "stop" -> NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private static void repeat(String[] w, Runnable step) {
        for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) step.run();
    }

    private static Player[] player(String name) {
        var p = PLAYERS.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    /** A player's client and server copies, under the offline UUID of its name. */
    private static Player[] login(String name) {
        var id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        var server = new ServerPlayer(SERVER, name, id);
        var p = new Player[] {new Player(name, id), server};
        PLAYERS.put(name, p);
        SERVER.getPlayerList().getPlayers().add(server);
        LEVEL.entities.add(p[0]);
        return p;
    }

    /** Puts both copies at the spot; a NaN x keeps the position and only turns them. */
    private static void move(Player[] p, double x, double y, double z, float yaw, float pitch) {
        for (var copy : p) {
            if (x == x) {
                copy.x = x;
                copy.y = y;
                copy.z = z;
            }
            copy.yRot = yaw;
            copy.xRot = pitch;
        }
    }

    /** The local player enters the world at a fixed spot, on the ground, looking at the wall. */
    private static void join() {
        if (MC.player != null) throw new IllegalStateException("already in a world");
        var p = login("me");
        move(p, 0.5, 64.0, 0.5, 0F, 0F);
        MC.player = p[0];
        MC.level = LEVEL;
        MC.connection = new ClientPacketListener();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p[1]));
    }

    private static void quit(String name) {
        var p = player(name);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p[1]));
        SERVER.getPlayerList().getPlayers().remove(p[1]);
        LEVEL.entities.remove(p[0]);
        PLAYERS.remove(name);
    }

    /** The server's tick, unless paused, then the client's: its queued work, then the tick event. */
    private static void tick() {
        // Ticks run only when a tick command asks, where the game ticks about 20 times a second on
        // its own; pausing skips the server tick and the walk animation but still runs queued
        // client work and the tick event.
        if (!MC.paused) {
            SERVER.tickServer();
            // The walk animation eases toward the speed set by the walk command with factor 0.4,
            // not toward real movement: from 0 with target 1 it reads 0.4, then 0.64.
            if (MC.player != null) MC.player.walkAnimation.update(walkSpeed, 0.4F);
        }
        while (!MC.tasks.isEmpty()) MC.tasks.poll().run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame at about 60 a second: the level drawn, then the stage event after it. */
    private static void frame() {
        var start = System.nanoTime();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        if (MC.player != null && MC.level != null) {
            var modelView = new Matrix4f().rotation(new Quaternionf().rotationYXZ(
                    (float) Math.PI - (float) Math.toRadians(MC.player.yRot),
                    -(float) Math.toRadians(MC.player.xRot), 0F).conjugate());
            var projection = new Matrix4f().perspective(
                    (float) Math.toRadians(70.0), WIDTH / (float) HEIGHT, 0.05F, 256F);
            drawLevel(projection);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL,
                    modelView, projection, new Camera(MC.player.getEyePosition(1F)), DeltaTracker.ONE));
        }
        GL11.glFinish();
        // Pads each frame to 16 ms; a frame that took longer does not sleep.
        var left = 16_000_000L - (System.nanoTime() - start);
        if (left > 0) {
            try {
                Thread.sleep(left / 1_000_000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** The stand-in level renderer: clears of colour and depth at the wall's and the block's depth. */
    private static void drawLevel(Matrix4f projection) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, MC.mainRenderTarget.frameBufferId);
        GL11.glViewport(0, 0, WIDTH, HEIGHT);
        GL11.glDepthMask(true);
        clear(0.5F, projection, WALL);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        // GL windows start at the bottom left, so this box spans x from 469 and y from 0 to 216,
        // the lower right; the width past the edge is cut off.
        GL11.glScissor(WIDTH * 55 / 100, 0, WIDTH, HEIGHT * 45 / 100);
        clear(0.3F, projection, BLOCK);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private static void clear(float grey, Matrix4f projection, float distance) {
        GL11.glClearColor(grey, grey, grey, 1F);
        // The view depth is mapped from the range -1 to 1 to the range 0 to 1; for the wall at 6
        // with near 0.05 and far 256, NDC z is about 0.9837, which gives a clear depth of about
        // 0.9919.
        GL11.glClearDepth(projection.transformProject(new Vector3f(0F, 0F, -distance)).z * 0.5 + 0.5);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    private static void screenshot(String file) throws Exception {
        var pixels = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 4);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, MC.mainRenderTarget.frameBufferId);
        GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        var image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // glReadPixels returns the bottom row first, so rows are flipped for the image,
                // whose top row is y 0.
                int i = ((HEIGHT - 1 - y) * WIDTH + x) * 4;
                image.setRGB(x, y, (pixels.get(i) & 255) << 16 | (pixels.get(i + 1) & 255) << 8 | pixels.get(i + 2) & 255);
            }
        }
        ImageIO.write(image, "png", new File(file));
        System.out.println("screenshot " + file);
    }
}
