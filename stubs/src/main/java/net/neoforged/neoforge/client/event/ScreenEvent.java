// Stand-in for NeoForge's screen events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init {
        public static class Post extends ScreenEvent {
            public Post(Screen screen) {
                super(screen);
            }

            public void addListener(AbstractWidget widget) {
                getScreen().addRenderableWidget(widget);
            }
        }
    }

    public static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final float partialTick;

        /**
         * NeoForge's render events also carry the mouse position; these hold only the graphics and
         * the partial tick.
         */
        protected Render(Screen screen, GuiGraphics guiGraphics, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public float getPartialTick() {
            return partialTick;
        }

        /**
         * Not cancellable here, unlike NeoForge's, where cancelling skips the screen's own render.
         */
        public static class Pre extends Render {
            public Pre(Screen screen, GuiGraphics guiGraphics, float partialTick) {
                super(screen, guiGraphics, partialTick);
            }
        }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics, float partialTick) {
                super(screen, guiGraphics, partialTick);
            }
        }
    }

    public static class MouseButtonPressed {
        /**
         * Not cancellable here either, while NeoForge's can be cancelled to keep the click from
         * the screen.
         */
        public static class Pre extends ScreenEvent {
            private final double mouseX, mouseY;
            private final int button;

            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen);
                this.mouseX = mouseX;
                this.mouseY = mouseY;
                this.button = button;
            }

            public double getMouseX() {
                return mouseX;
            }

            public double getMouseY() {
                return mouseY;
            }

            public int getButton() {
                return button;
            }
        }
    }
}
