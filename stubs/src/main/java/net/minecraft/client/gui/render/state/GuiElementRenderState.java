// Stand-in for Minecraft's GUI element: the renderer asks it for its vertices.
package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

public interface GuiElementRenderState {
    ScreenRectangle bounds();

    ScreenRectangle scissorArea();

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    void buildVertices(VertexConsumer consumer);
}
