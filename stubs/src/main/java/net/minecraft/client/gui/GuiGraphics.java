// Stand-in for Minecraft's GUI drawing: it keeps what is submitted, filled and blitted for the renderer to read.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiElementRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphics {
    public final List<GuiElementRenderState> elements = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public ScreenRectangle peekScissorStack() {
        return null;
    }

    public void submitGuiElementRenderState(GuiElementRenderState state) {
        elements.add(state);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills.add(new int[] {x0, y0, x1, y1, color});
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight, int color) {
        blits.add(new Blit(texture, new Matrix3x2f(pose)));
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
    }

    // a sprite and the pose it was blitted with: where it lands, and whether it is mirrored
    public record Blit(Identifier texture, Matrix3x2f pose) {
    }
}
