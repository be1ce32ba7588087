// Stand-in for Minecraft's render pipeline: only a named constant here.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
