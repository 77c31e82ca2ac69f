/*
 * Draws flashlight cones over the game's main render target with raw OpenGL full-screen passes.
 * Each frame, beginFrame clears the ready flag. capture then stores the camera matrices, gathers
 * the lamps and copies the world depth into a private snapshot. render builds a normal buffer,
 * runs a light pass and a resolve pass for each lamp, and ping-pongs the lit scene between two
 * color buffers before blitting the result back. All GL objects live in static arrays shared by
 * these steps, and capture and render each wrap their GL work in SavedState so the caller's
 * bindings and capabilities come back afterwards.
 */
package dev.torritor.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import dev.torritor.FlashlightState;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.lwjgl.system.MemoryStack;

/** Native OpenGL renderer that draws player flashlight beams over the main render target. */
public final class NativeFlashlightRenderer {
    /**
     * Camera matrices copied in capture and uploaded by bindProgram for every pass; INVERSE holds
     * the inverse projection, and MATRIX is a scratch array reused for each matrix upload.
     */
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f INVERSE = new Matrix4f();
    private static final float[] MATRIX = new float[16];
    /**
     * Texture slots: 0 and 5 hold the lit scene in turn, 1 normals, 2 light, 3 shadow (single red
     * channel), 4 the depth snapshot.
     */
    private static final int[] textures = new int[6];
    /**
     * Framebuffer slots: 0 wraps textures[0], 1 normals, 2 light and shadow as two color outputs,
     * 3 textures[5], 4 the depth snapshot only.
     */
    private static final int[] framebuffers = new int[5];
    /**
     * Normal, light and resolve programs, in that order.
     */
    private static final int[] programs = new int[3];
    /**
     * Vertex array bound for every draw; nothing ever attaches attributes to it.
     */
    private static int vao;
    /**
     * Size and depth internal format the current buffers were built for; ensureSize compares the
     * main target against these.
     */
    private static int width;
    private static int height;
    private static int depthFormat;
    private static List<PlayerLamp> lamps = List.of();
    /**
     * ready is true only between a capture that took a depth snapshot and the next beginFrame or
     * size mismatch, and render draws nothing otherwise. failed is set by the first exception and
     * nothing in this class clears it.
     */
    private static boolean ready;
    private static boolean initialized;
    private static boolean failed;
    /**
     * Reference point for the Time uniform, which is sent as seconds since class load.
     */
    private static final long START = System.nanoTime();

    private NativeFlashlightRenderer() {}

    /**
     * Call before capture each frame, so a frame where capture returns early does not reuse the
     * previous frame's snapshot.
     */
    public static void beginFrame() { ready = false; }

    /**
     * The matrices and lamp list are refreshed even when nothing will be drawn, so render always
     * checks the current list. It returns without setting ready if the renderer failed, no lamp
     * qualifies, or the main target has no size or no depth texture.
     */
    public static void capture(Matrix4f modelView, Matrix4f projection, Camera camera, float partialTick) {
        MODEL_VIEW.set(modelView);
        PROJECTION.set(projection);
        INVERSE.set(projection).invert();
        lamps = PlayerLamp.collect(camera, MODEL_VIEW, partialTick);
        if (failed || lamps.isEmpty()) return;

        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        if (main.width <= 0 || main.height <= 0 || main.getDepthTextureId() <= 0) return;
        try (SavedState ignored = new SavedState()) {
            if (!initialized) initialize();
            // Binding the main depth texture lets its internal format be queried; the snapshot
            // must share that format for the depth blit to work, and a format change rebuilds
            // every buffer.
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, main.getDepthTextureId());
            int format = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
            ensureSize(main.width, main.height, format);
            // A scissor rectangle left enabled would clip the blit.
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers[4]);
            // Copies depth as it stands at this point of the frame into textures[4]; the
            // rectangles match because ensureSize has just sized the snapshot to the main target.
            GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            ready = true;
        } catch (Exception exception) {
            disable(exception);
        }
    }

    /**
     * Call after capture in the same frame. The main framebuffer's draw and read buffer settings
     * are read first because SavedState does not record them, and the finally block restores them,
     * including on the early return below.
     */
    public static void render() {
        Minecraft mc = Minecraft.getInstance();
        if (failed || !ready || mc.level == null || lamps.isEmpty()) return;
        RenderSystem.assertOnRenderThread();
        RenderTarget main = mc.getMainRenderTarget();
        if (main.width <= 0 || main.height <= 0 || main.getDepthTextureId() <= 0) return;
        try (SavedState ignored = new SavedState()) {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, main.frameBufferId);
            int mainDraw = GL11.glGetInteger(GL20.GL_DRAW_BUFFER0);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
            int mainRead = GL11.glGetInteger(GL11.GL_READ_BUFFER);
            try {
                // A resize between capture and render leaves the buffers at the old size, so the
                // frame is skipped rather than blitting mismatched rectangles.
                if (main.width != width || main.height != height) {
                    ready = false;
                    return;
                }
                // Each capability SavedState records is switched off so the full-screen passes
                // overwrite their targets unmodified; SavedState switches them back afterwards.
                GL11.glDisable(GL11.GL_BLEND);
                GL11.glDisable(GL11.GL_DEPTH_TEST);
                GL11.glDisable(GL11.GL_CULL_FACE);
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
                GL11.glDisable(GL11.GL_STENCIL_TEST);
                GL11.glDisable(GL30.GL_FRAMEBUFFER_SRGB);
                GL11.glDisable(GL11.GL_COLOR_LOGIC_OP);
                GL11.glDisable(GL30.GL_RASTERIZER_DISCARD);
                GL11.glColorMask(true, true, true, true);
                GL11.glDepthMask(false);
                GL11.glViewport(0, 0, width, height);
                GL30.glBindVertexArray(vao);
                // Copies the current main color into textures[0] as the starting scene.
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
                GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers[0]);
                GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                        GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
                // Units follow the sampler names set in bindProgram: 0 scene, 1 depth snapshot, 2
                // normals, 3 light, 4 shadow, and 5 the live main depth as HandDepthTexture.
                bindTexture(0, textures[0]);
                bindTexture(1, textures[4]);
                bindTexture(5, main.getDepthTextureId());
                bindTexture(2, textures[1]);
                bindTexture(3, textures[2]);
                bindTexture(4, textures[3]);
                // The normal pass writes textures[1].
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers[1]);
                bindProgram(programs[0]);
                draw();

                // scene tells which buffer holds the latest lit image: 0 for textures[0], 1 for
                // textures[5].
                int scene = 0;
                for (PlayerLamp lamp : lamps) {
                    bindTexture(0, textures[scene == 0 ? 0 : 5]);
                    GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers[2]);
                    bindProgram(programs[1]);
                    FlashlightState.Config c = FlashlightState.config;
                    uniform(programs[1], "Power", lamp.power() * (float) c.brightness);
                    uniform(programs[1], "Range", (float) c.range);
                    // Example: outer angle 30, beamWidth 1, inner 20 and edgeSoftness 1 give outer
                    // = 30 and inner = clamp(20 × 0.55 = 11, 0.5, 29) = 11. Holding outer at 8 or
                    // more keeps inner's upper bound above its lower bound, and inner always ends
                    // at least one degree inside outer.
                    double outer = Math.clamp(c.outerAngleDegrees * c.beamWidth, 8.0, 75.0);
                    double inner = Math.clamp(
                            c.innerAngleDegrees * c.beamWidth * (1.0 - 0.45 * c.edgeSoftness),
                            0.5, outer - 1.0);
                    uniform(programs[1], "OuterCos", (float) Math.cos(Math.toRadians(outer)));
                    uniform(programs[1], "InnerCos", (float) Math.cos(Math.toRadians(inner)));
                    uniform(programs[1], "Warmth", (float) c.warmth);
                    uniform(programs[1], "IdleFlicker", (float) c.idleFlicker);
                    uniform(programs[1], "Time", (float) ((System.nanoTime() - START) / 1_000_000_000.0));
                    GL20.glUniform3f(location(programs[1], "Source"),
                            lamp.source().x, lamp.source().y, lamp.source().z);
                    GL20.glUniform3f(location(programs[1], "Direction"),
                            lamp.direction().x, lamp.direction().y, lamp.direction().z);
                    // The light pass writes light and shadow into textures[2] and textures[3]
                    // through framebuffers[2].
                    draw();
                    // Resolve reads the current scene and writes the other buffer. With two lamps,
                    // lamp one goes from textures[0] to textures[5], lamp two from textures[5]
                    // back to textures[0], and scene ends at 0.
                    int next = 1 - scene;
                    GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers[next == 0 ? 0 : 3]);
                    bindProgram(programs[2]);
                    draw();
                    scene = next;
                }
                // Whichever buffer holds the last resolve result is copied into the main target's
                // first color attachment.
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, framebuffers[scene == 0 ? 0 : 3]);
                GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, main.frameBufferId);
                GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
                GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                        GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            } finally {
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, main.frameBufferId);
                GL11.glDrawBuffer(mainDraw);
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
                GL11.glReadBuffer(mainRead);
            }
        } catch (Exception exception) {
            disable(exception);
        }
    }

    /**
     * Sets failed, logs the exception, frees every GL object and shows the local player a
     * translated message; since capture and render check failed first, no further drawing happens.
     */
    private static void disable(Exception exception) {
        failed = true;
        LogUtils.getLogger().error("TorriTor 1.0: renderer disabled after failure", exception);
        destroy();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.displayClientMessage(
                Component.translatable("message.torritor.render_error"), false);
    }

    /**
     * Runs inside capture's SavedState on first use. If a compile throws, programs already built
     * stay in the array until disable's destroy deletes them. initialized is set only after all
     * three programs and the VAO exist.
     */
    private static void initialize() throws Exception {
        if (!GL.getCapabilities().OpenGL32) throw new IllegalStateException("OpenGL 3.2 is required");
        // The trailing names are fragment outputs in order. compile binds them to color
        // attachments 0, 1 and so on, so outLight reaches textures[2] and outShadow reaches
        // textures[3] through framebuffers[2].
        programs[0] = compile("normal.fsh", "outColor");
        programs[1] = compile("light.fsh", "outLight", "outShadow");
        programs[2] = compile("resolve.fsh", "outColor");
        vao = GL30.glGenVertexArrays();
        initialized = true;
        LogUtils.getLogger().info(
                "TorriTor 1.0: build=sodium08-flashlight-nohum-plusminus-icon2; target Sodium=0.8.13; loaded Sodium={}; Iris installed={}; GPU={}",
                ModList.get().getModContainerById("sodium").map(c -> c.getModInfo().getVersion().toString()).orElse("none"),
                ModList.get().isLoaded("iris"), GL11.glGetString(GL11.GL_RENDERER));
    }

    /**
     * Loads a shader from the mod's resources as UTF-8 and replaces every exact include line with
     * the text of common.glsl. For common.glsl itself the include is replaced with nothing, which
     * ends the recursion.
     */
    private static String source(String name) throws Exception {
        String path = "/assets/torritor/shaders/native/" + name;
        try (InputStream in = NativeFlashlightRenderer.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing embedded shader " + name);
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.replace("#include \"common.glsl\"",
                    name.equals("common.glsl") ? "" : source("common.glsl"));
        }
    }

    /**
     * On a compile failure the shader is deleted before its info log is thrown, so no object is
     * left behind.
     */
    private static int shader(int type, String text) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, text);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(id);
            GL20.glDeleteShader(id);
            throw new IllegalStateException("Embedded GLSL compile: " + log);
        }
        return id;
    }

    /**
     * Links the shared full-screen vertex shader with the named fragment shader. Both shader
     * objects are deleted in finally in every case; a linked program keeps working without them,
     * and a program that failed to link is deleted as well.
     */
    private static int compile(String fragment, String... outputs) throws Exception {
        int vert = 0, frag = 0, program = 0;
        try {
            vert = shader(GL20.GL_VERTEX_SHADER, source("fullscreen.vsh"));
            frag = shader(GL20.GL_FRAGMENT_SHADER, source(fragment));
            program = GL20.glCreateProgram();
            GL20.glAttachShader(program, vert);
            GL20.glAttachShader(program, frag);
            // Output locations take effect only at the next link, so they are bound before
            // glLinkProgram.
            for (int i = 0; i < outputs.length; i++)
                GL30.glBindFragDataLocation(program, i, outputs[i]);
            GL20.glLinkProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE)
                throw new IllegalStateException("Embedded GLSL link: " + GL20.glGetProgramInfoLog(program));
            return program;
        } catch (Exception exception) {
            if (program != 0) GL20.glDeleteProgram(program);
            throw exception;
        } finally {
            if (vert != 0) GL20.glDeleteShader(vert);
            if (frag != 0) GL20.glDeleteShader(frag);
        }
    }

    /**
     * Allocates an uninitialized 2D texture on the current unit at the current width and height,
     * with nearest filtering and edge clamping so each pixel maps one-to-one; width and height
     * must be set first.
     */
    private static int texture(int internal, int format) {
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, width, height, 0,
                format, GL11.GL_FLOAT, (ByteBuffer) null);
        return id;
    }

    /**
     * Attaches the textures as color attachments 0, 1 and so on and enables all of them as draw
     * buffers, so a program with two outputs writes both. The new framebuffer is left bound, and
     * SavedState restores the caller's binding.
     */
    private static int framebuffer(int... attachments) {
        int id = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, id);
        int[] draw = new int[attachments.length];
        for (int i = 0; i < attachments.length; i++) {
            draw[i] = GL30.GL_COLOR_ATTACHMENT0 + i;
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, draw[i],
                    GL11.GL_TEXTURE_2D, attachments[i], 0);
        }
        GL20.glDrawBuffers(draw);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            GL30.glDeleteFramebuffers(id);
            throw new IllegalStateException("Incomplete framebuffer: " + status);
        }
        return id;
    }

    /**
     * Rebuilds every buffer when the size or depth format changes, or when none exist yet, since
     * textures[0] is zero after destroyBuffers. width and height are assigned before any texture
     * call because texture() reads them.
     */
    private static void ensureSize(int w, int h, int format) {
        if (width == w && height == h && depthFormat == format && textures[0] != 0) return;
        destroyBuffers();
        width = w;
        height = h;
        depthFormat = format;
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        textures[0] = texture(GL30.GL_RGBA16F, GL11.GL_RGBA);
        textures[1] = texture(GL30.GL_RGBA16F, GL11.GL_RGBA);
        textures[2] = texture(GL30.GL_RGBA16F, GL11.GL_RGBA);
        textures[3] = texture(GL30.GL_R16F, GL11.GL_RED);
        framebuffers[0] = framebuffer(textures[0]);
        framebuffers[1] = framebuffer(textures[1]);
        framebuffers[2] = framebuffer(textures[2], textures[3]);
        textures[5] = texture(GL30.GL_RGBA16F, GL11.GL_RGBA);
        framebuffers[3] = framebuffer(textures[5]);
        // The snapshot takes the main depth texture's own internal format so the depth blit in
        // capture has matching formats.
        textures[4] = texture(depthFormat, GL11.GL_DEPTH_COMPONENT);
        framebuffers[4] = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffers[4]);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                GL11.GL_TEXTURE_2D, textures[4], 0);
        // With only a depth attachment, draw and read buffers are set to none so the framebuffer
        // can be complete without any color attachment.
        GL11.glDrawBuffer(GL11.GL_NONE);
        GL11.glReadBuffer(GL11.GL_NONE);
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE)
            throw new IllegalStateException("Incomplete world-depth snapshot framebuffer");
    }

    /**
     * Where sampler objects exist, any sampler on the unit is unbound so the texture's own nearest
     * and clamp parameters apply, not a sampler left bound by other rendering.
     */
    private static void bindTexture(int unit, int id) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        if (GL.getCapabilities().OpenGL33 || GL.getCapabilities().GL_ARB_sampler_objects)
            GL33.glBindSampler(unit, 0);
    }

    private static int location(int program, String name) {
        return GL20.glGetUniformLocation(program, name);
    }

    /**
     * Locations are looked up on every call. A name the program lacks yields -1, which OpenGL
     * ignores, so the same uniform set can be sent to all three programs.
     */
    private static void uniform(int program, String name, float value) {
        GL20.glUniform1f(location(program, name), value);
    }

    private static void matrix(int program, String name, Matrix4f m) {
        GL20.glUniformMatrix4fv(location(program, name), false, m.get(MATRIX));
    }

    /**
     * Each program keeps its own uniform values, so all shared uniforms are resent on every bind.
     * The six sampler names get units 0 to 5, matching the bindTexture calls in render. MaskHand
     * is 1 only in first-person view.
     */
    private static void bindProgram(int program) {
        GL20.glUseProgram(program);
        String[] names = {"SceneTexture", "DepthTexture", "NormalTexture", "LightTexture", "ShadowTexture", "HandDepthTexture"};
        for (int i = 0; i < names.length; i++) GL20.glUniform1i(location(program, names[i]), i);
        GL20.glUniform2f(location(program, "Screen"), width, height);
        GL20.glUniform1i(location(program, "MaskHand"),
                Minecraft.getInstance().options.getCameraType().isFirstPerson() ? 1 : 0);
        GL20.glUniform1i(location(program, "ShadowSteps"), FlashlightState.config.shadowSteps);
        GL20.glUniform1i(location(program, "HighlightProtection"), FlashlightState.config.highlightProtection ? 1 : 0);
        matrix(program, "Projection", PROJECTION);
        matrix(program, "InvProjection", INVERSE);
        matrix(program, "ModelView", MODEL_VIEW);
    }

    /**
     * Draws three vertices with no attribute data, so their positions must come from
     * fullscreen.vsh.
     */
    private static void draw() {
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
    }

    /**
     * Each slot is zeroed after deletion so a later destroy or ensureSize never deletes an id
     * twice. Resetting the size forces ensureSize to rebuild.
     */
    private static void destroyBuffers() {
        for (int i = 0; i < framebuffers.length; i++) {
            if (framebuffers[i] != 0) GL30.glDeleteFramebuffers(framebuffers[i]);
            framebuffers[i] = 0;
        }
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != 0) GL11.glDeleteTextures(textures[i]);
            textures[i] = 0;
        }
        width = height = 0;
    }

    /**
     * Also drops the programs and the VAO and clears initialized. disable calls it, so a renderer
     * that failed holds no GL objects.
     */
    private static void destroy() {
        destroyBuffers();
        for (int i = 0; i < programs.length; i++) {
            if (programs[i] != 0) GL20.glDeleteProgram(programs[i]);
            programs[i] = 0;
        }
        if (vao != 0) GL30.glDeleteVertexArrays(vao);
        vao = 0;
        initialized = false;
    }

    /**
     * Snapshot of the GL state that capture and render change: capabilities, masks, viewport,
     * program, VAO, framebuffer bindings, and the 2D texture and sampler on units 0 to 5. The
     * final field initializers query their values before the constructor body runs, and close puts
     * everything back.
     */
    private static final class SavedState implements AutoCloseable {
        private static final int[] CAPS = {GL11.GL_BLEND, GL11.GL_DEPTH_TEST, GL11.GL_CULL_FACE,
                GL11.GL_SCISSOR_TEST, GL11.GL_STENCIL_TEST, GL30.GL_FRAMEBUFFER_SRGB,
                GL11.GL_COLOR_LOGIC_OP, GL30.GL_RASTERIZER_DISCARD};
        private final boolean[] enabled = new boolean[CAPS.length];
        private final boolean[] colorMask = new boolean[4];
        private final int[] boundTextures = new int[6];
        private final int[] samplers = new int[6];
        private final int[] viewport = new int[4];
        private final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        private final int vertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        private final int active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        private final int draw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        private final int read = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        private final boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        private final boolean hasSamplers = GL.getCapabilities().OpenGL33 ||
                GL.getCapabilities().GL_ARB_sampler_objects;

        SavedState() {
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            for (int i = 0; i < CAPS.length; i++) enabled[i] = GL11.glIsEnabled(CAPS[i]);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                ByteBuffer b = stack.malloc(4);
                GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, b);
                for (int i = 0; i < 4; i++) colorMask[i] = b.get(i) != 0;
            }
            // Reading each unit's binding requires switching the active unit, so the original
            // active unit is restored afterwards.
            for (int i = 0; i < 6; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                boundTextures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                if (hasSamplers) samplers[i] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
            GL13.glActiveTexture(active);
        }

        @Override public void close() {
            // Textures are rebound unit by unit before the active unit is restored, since each
            // rebind first needs glActiveTexture.
            for (int i = 0; i < 6; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, boundTextures[i]);
                if (hasSamplers) GL33.glBindSampler(i, samplers[i]);
            }
            GL13.glActiveTexture(active);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vertexArray);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, draw);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, read);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            GL11.glDepthMask(depthWrite);
            GL11.glColorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
            for (int i = 0; i < CAPS.length; i++) {
                if (enabled[i]) GL11.glEnable(CAPS[i]);
                else GL11.glDisable(CAPS[i]);
            }
        }
    }
}
