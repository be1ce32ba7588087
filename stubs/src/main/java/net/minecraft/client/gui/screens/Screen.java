// Stand-in for Minecraft's screen: widgets, clicks and NeoForge's init event.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Screen {
    public final Component title;
    public final List<AbstractWidget> widgets = new ArrayList<>();
    public AbstractWidget focused;
    public int width, height;
    protected Font font = new Font();

    public Screen(Component title) {
        this.title = title;
    }

    protected void init() {
    }

    public <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    // also the first initialisation, at the window's scaled size
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    /**
     * Only the left button reaches widgets here; the game's screens pass every button to their
     * children and let each widget decide.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) return false;
        for (AbstractWidget widget : widgets) {
            if (widget.contains(event.x(), event.y())) {
                focused = widget;
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    // widgets are not drawn here: there is no renderer
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draws nothing here, while the game's fills a dark gradient behind the screen.
     */
    public void renderTransparentBackground(GuiGraphics graphics) {
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
