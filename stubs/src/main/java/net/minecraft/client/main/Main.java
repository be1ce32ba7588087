// Stand-in for Minecraft's client start: plays the host for the mod, one command a line from standard input.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.render.state.GuiElementRenderState;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.fentabex.flying_fireflies_1_21_11.Flying_fireflies_1_21_11;
import org.joml.Matrix3x2f;

public class Main {
    // the last frame drawn
    public static GuiGraphics frame = new GuiGraphics();

    /**
     * Unlike the game's entry point, which reads launch options and opens the game, this ignores
     * its arguments and prints a report for each non-blank line of standard input until the input
     * ends.
     */
    public static void main(String[] args) throws IOException {
        // the event bus logs through Log4j, whose logger is the game's: a plain one here
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) System.out.println(run(line.trim()));
        }
    }

    // as NeoForge does: the mod bus, the mod with its container, its key mappings; then the title screen
    public static RegisterKeyMappingsEvent start() {
        IEventBus modBus = BusBuilder.builder().build();
        String modId = Flying_fireflies_1_21_11.class.getAnnotation(Mod.class).value();
        new Flying_fireflies_1_21_11(new ModContainer(modId, modBus));
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());
        Minecraft.getInstance().setScreen(new TitleScreen());
        return keys;
    }

    // one command, and the report that follows it
    public static String run(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] words = line.split("\\s+");
        double scale = (double) mc.getWindow().getWidth() / mc.getWindow().getGuiScaledWidth();
        switch (words[0]) {
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) tick(mc);
            }
            case "mouse" -> {
                mc.mouseHandler.x = Double.parseDouble(words[1]) * scale;
                mc.mouseHandler.y = Double.parseDouble(words[2]) * scale;
            }
            case "click" -> {
                double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                int button = line.contains("right") ? 1 : 0;
                // NeoForge also posts MouseButtonPressed.Post once the screen has handled the
                // click; only Pre is sent here, and nothing keeps the click from reaching the
                // screen.
                NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(mc.screen, x, y, button));
                mc.screen.mouseClicked(new MouseButtonEvent(x, y, button, line.contains("shift")), false);
            }
            case "key" -> KeyMapping.click(Character.toUpperCase(words[1].charAt(0)));
            case "type" -> {
                if (mc.screen.focused instanceof EditBox box) box.insertText(line.split("\\s+", 2)[1]);
            }
            case "world" -> {
                mc.level = new ClientLevel();
                mc.setScreen(new Screen(Component.literal("Game Menu")));
            }
            case "menu" -> {
                mc.level = null;
                mc.setScreen(null);
            }
            default -> {
                return "unknown command: " + line;
            }
        }
        return report(mc.screen);
    }

    // a client tick, then a frame right after it
    private static void tick(Minecraft mc) {
        // The game posts ClientTickEvent.Pre before each tick as well; only Post is sent here.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Screen screen = mc.screen;
        frame = new GuiGraphics();
        int mouseX = (int) (mc.mouseHandler.xpos() * screen.width / mc.getWindow().getWidth());
        int mouseY = (int) (mc.mouseHandler.ypos() * screen.height / mc.getWindow().getHeight());
        // The partial tick is fixed at 1.0 here, where the game passes the fraction of a tick that
        // has elapsed.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, frame, 1.0f));
        screen.render(frame, mouseX, mouseY, 1.0f);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, frame, 1.0f));
    }

    // the screen and its widgets; the last frame's firefly sprites, quads and full-screen fill
    private static String report(Screen screen) {
        StringJoiner labels = new StringJoiner(" | ", screen.title.text() + ": ", "");
        for (AbstractWidget widget : screen.widgets) labels.add(widget.label());
        StringBuilder out = new StringBuilder(labels.toString());

        List<GuiGraphics.Blit> sprites = frame.blits.stream()
                .filter(b -> b.texture().equals(Flying_fireflies_1_21_11.FIREFLY_TEXTURE)).toList();
        long left = sprites.stream().filter(b -> b.pose().m00() < 0).count();
        out.append('\n').append(sprites.size()).append(" sprites (").append(left).append(" facing left)");

        int[] vertices = {0};
        Set<Integer> colours = new LinkedHashSet<>();
        VertexConsumer renderer = new VertexConsumer() {
            public VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y) {
                vertices[0]++;
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            public VertexConsumer setColor(int argb) {
                colours.add(argb & 0xFFFFFF);
                return this;
            }
        };
        for (GuiElementRenderState element : frame.elements) element.buildVertices(renderer);
        out.append(", ").append(vertices[0] / 4).append(" quads");
        colours.stream().limit(3).forEach(rgb -> out.append(String.format(" #%06X", rgb)));

        for (int[] fill : frame.fills) {
            if (fill[0] <= 0 && fill[1] <= 0 && fill[2] >= screen.width && fill[3] >= screen.height) {
                out.append(", fill ").append(String.format("#%08X", fill[4]));
            }
        }
        return out.toString();
    }
}
