// Stand-in for Minecraft's vertex consumer; the renderer hands one in.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2f;

public interface VertexConsumer {
    VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int argb);
}
