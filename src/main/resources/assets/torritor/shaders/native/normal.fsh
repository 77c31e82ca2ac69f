#version 150
#include "common.glsl"

out vec4 outColor;

// The view-space normal of the surface, from the depth of the pixel and its neighbours. Of each
// pair of neighbours the one nearer in depth is used, so edges do not bend the normal.
void main() {
    float depth = texture(DepthTexture, texCoord).r;
    if (depth >= 1.0) {
        outColor = vec4(0.0);
        return;
    }
    vec2 texel = 1.0 / Screen;
    vec3 centre = viewPosition(texCoord, depth);
    vec3 right = viewPosition(texCoord + vec2(texel.x, 0.0)) - centre;
    vec3 left = centre - viewPosition(texCoord - vec2(texel.x, 0.0));
    vec3 up = viewPosition(texCoord + vec2(0.0, texel.y)) - centre;
    vec3 down = centre - viewPosition(texCoord - vec2(0.0, texel.y));
    vec3 dx = abs(right.z) < abs(left.z) ? right : left;
    vec3 dy = abs(up.z) < abs(down.z) ? up : down;
    outColor = vec4(normalize(cross(dx, dy)), 1.0);
}
