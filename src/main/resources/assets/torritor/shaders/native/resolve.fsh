#version 150
#include "common.glsl"

out vec4 outColor;

// The scene plus the scene times the unshadowed light. The hand, nearer in the live depth than
// in the snapshot, stays as it is.
void main() {
    vec4 scene = texture(SceneTexture, texCoord);
    vec3 light = texture(LightTexture, texCoord).rgb * (1.0 - texture(ShadowTexture, texCoord).r);
    vec3 lit = scene.rgb + scene.rgb * light;
    if (HighlightProtection != 0) {
        // Above 0.8 a channel rolls off toward 1, with no kink where it starts.
        lit = min(lit, 0.8) + 0.2 * (1.0 - exp(-max(lit - 0.8, 0.0) / 0.2));
    }
    if (MaskHand != 0 && texture(HandDepthTexture, texCoord).r < texture(DepthTexture, texCoord).r) {
        lit = scene.rgb;
    }
    outColor = vec4(lit, scene.a);
}
