// Pasted in place of each include line, so it holds no #version. bindProgram sends all of these.
uniform sampler2D SceneTexture;
uniform sampler2D DepthTexture;
uniform sampler2D NormalTexture;
uniform sampler2D LightTexture;
uniform sampler2D ShadowTexture;
uniform sampler2D HandDepthTexture;
uniform vec2 Screen;
uniform int MaskHand;
uniform int ShadowSteps;
uniform int HighlightProtection;
uniform mat4 Projection;
uniform mat4 InvProjection;
uniform mat4 ModelView;

in vec2 texCoord;

// The view-space position of the point at a screen position (0..1) and depth (0..1).
vec3 viewPosition(vec2 uv, float depth) {
    vec4 view = InvProjection * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
    return view.xyz / view.w;
}

// The view-space position of the surface in the world-depth snapshot.
vec3 viewPosition(vec2 uv) {
    return viewPosition(uv, texture(DepthTexture, uv).r);
}

// The screen position (0..1) and depth (0..1) of a view-space point.
vec3 screenPosition(vec3 view) {
    vec4 clip = Projection * vec4(view, 1.0);
    return clip.xyz / clip.w * 0.5 + 0.5;
}
