#version 150

out vec2 texCoord;

// The VAO is empty: vertices 0, 1 and 2 make one triangle, (0,0), (2,0) and (0,2) in texture
// space, that covers the whole screen.
void main() {
    texCoord = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    gl_Position = vec4(texCoord * 2.0 - 1.0, 0.0, 1.0);
}
