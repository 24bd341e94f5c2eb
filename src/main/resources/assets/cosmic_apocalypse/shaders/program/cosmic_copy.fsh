#version 150

// Copies the swap target back onto the main framebuffer: a pass may not read and write the
// same target, so cosmic.fsh renders into "swap" and this pass brings the result home.

uniform sampler2D DiffuseSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = vec4(texture(DiffuseSampler, texCoord).rgb, 1.0);
}
