#version 150
#include "common.glsl"

uniform vec3 Source;
uniform vec3 Direction;
uniform float Power;
uniform float Range;
uniform float InnerCos;
uniform float OuterCos;
uniform float Warmth;
uniform float IdleFlicker;
uniform float Time;

out vec4 outLight;
out float outShadow;

// One lamp's light on the surface at the pixel, and whether the snapshot hides the lamp from it.
void main() {
    outLight = vec4(0.0);
    outShadow = 0.0;
    float depth = texture(DepthTexture, texCoord).r;
    if (depth >= 1.0) return;
    vec3 surface = viewPosition(texCoord, depth);
    vec3 toSurface = surface - Source;
    float distance = length(toSurface);
    vec3 ray = toSurface / max(distance, 0.0001);
    float cone = smoothstep(OuterCos, InnerCos, dot(ray, normalize(Direction)));
    float fade = clamp(1.0 - distance / Range, 0.0, 1.0);
    float falloff = fade * fade / (1.0 + 0.1 * distance * distance);
    float lambert = max(dot(texture(NormalTexture, texCoord).xyz, -ray), 0.0);
    vec3 colour = mix(vec3(1.0), vec3(1.0, 0.75, 0.45), Warmth);
    float flicker = 1.0 + IdleFlicker * sin(Time * 23.0) * sin(Time * 7.3);
    float light = Power * cone * falloff * lambert * flicker;
    outLight = vec4(colour * light, 1.0);
    if (light <= 0.0) return;
    // Samples between the surface and the lamp: one behind what the snapshot holds is blocked.
    for (int i = 1; i <= ShadowSteps; i++) {
        vec3 point = mix(surface, Source, float(i) / float(ShadowSteps + 1));
        vec3 screen = screenPosition(point);
        if (any(lessThan(screen.xy, vec2(0.0))) || any(greaterThan(screen.xy, vec2(1.0)))) continue;
        if (viewPosition(screen.xy).z > point.z + 0.05) {
            outShadow = 1.0;
            return;
        }
    }
}
