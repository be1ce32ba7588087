/*
 * Draws an animated swarm of glowing fireflies over GUI screens: always when no level is loaded,
 * and over in-game screens only when a config flag allows it. The constructor registers the client
 * config, an event handler on the game bus and a key mapping on the mod bus. MainMenuHandler
 * drives everything: screen init resizes the shared static firefly list, each client tick moves
 * the fireflies and pushes them away from the GUI-scaled mouse position, each screen render first
 * darkens the background and then draws the swarm, and a left click deletes a nearby firefly.
 * FireflySettingsScreen edits the Config values and rebuilds itself after each change so that its
 * labels stay current.
 */
package org.fentabex.flying_fireflies_1_21_11;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.state.GuiElementRenderState;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix3x2f;
import org.lwjgl.glfw.GLFW;

@Mod(Flying_fireflies_1_21_11.MODID)
public class Flying_fireflies_1_21_11 {
    public static final String MODID = "flying_fireflies_1_21_11";
    /**
     * Sprite drawn in the second pass of renderAll, where its whole 32x16 area is scaled down to
     * one firefly body.
     */
    public static final Identifier FIREFLY_TEXTURE = Identifier.fromNamespaceAndPath(
            MODID, "textures/gui/fireflies.png");
    /**
     * Assigned only in registerKeys, which runs when the mod bus posts RegisterKeyMappingsEvent;
     * onClientTick polls it on every tick.
     */
    public static KeyMapping SETTINGS_KEY;

    /**
     * Pixel size of the texture; renderAll divides the drawn size by these so that the full image
     * maps onto 2*scale by 1*scale GUI units.
     */
    private static final int FIREFLY_TEX_W = 32;
    private static final int FIREFLY_TEX_H = 16;

    public static final KeyMapping.Category SETTINGS_CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath(MODID, "settings"));

    /**
     * Screen and tick events arrive on the game-wide NeoForge bus, so the handler goes there,
     * while RegisterKeyMappingsEvent is posted on the mod's own bus.
     */
    public Flying_fireflies_1_21_11(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        NeoForge.EVENT_BUS.register(new MainMenuHandler());
        modContainer.getEventBus().addListener(this::registerKeys);
    }

    /**
     * The category is registered and then the M-key mapping that belongs to it.
     */
    private void registerKeys(RegisterKeyMappingsEvent event) {
        event.registerCategory(SETTINGS_CATEGORY);
        SETTINGS_KEY = new KeyMapping("key.flying_fireflies.settings",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, SETTINGS_CATEGORY);
        event.register(SETTINGS_KEY);
    }

    /**
     * One firefly: a position together with the previous tick's position for interpolation, a
     * velocity, a size, a fade cycle and an 8-slot ring buffer of past positions for the trail.
     */
    public static class Firefly {
        double x, y, prevX, prevY, vx, vy;
        /**
         * visibility runs from 0 to 1 and is multiplied into every alpha the firefly is drawn
         * with.
         */
        float scale, visibility = 1.0f;
        /**
         * 0 = fully visible and waiting, 1 = fading out, 2 = fading back in after the teleport in
         * respawn.
         */
        int fadeState = 0;

        /**
         * Ring buffer: trailHead indexes the newest sample and trailSize counts valid samples, up
         * to 8.
         */
        double[] trailX = new double[8], trailY = new double[8];
        int trailHead = 0, trailSize = 0;
        /**
         * Phase and frequency of the sine pulse in renderAll, rolled per firefly so they blink out
         * of step.
         */
        float blinkOffset, blinkSpeed;
        Random rand = new Random();

        /**
         * prevX/prevY are copied after respawn so the first frame interpolates from the spawn
         * point instead of from (0,0); w and h must be positive, because Random.nextInt throws on
         * a bound of zero or less.
         */
        public Firefly(int w, int h) {
            respawn(w, h); prevX = x; prevY = y; updateScale();
            blinkOffset = rand.nextFloat() * 100.0f; blinkSpeed = 0.5f + rand.nextFloat();
        }

        void updateScale() {
            // Bounds are read from the config on every call, so refreshScales picks up edits made
            // in the settings screen.
            double min = Config.CLIENT.scaleMin.get();
            double max = Config.CLIENT.scaleMax.get();
            // With min 0.75 and max 1.4 the scale is uniform in [0.75, 1.4); reversed bounds are
            // swapped first.
            if (min > max) { double t = min; min = max; max = t; }
            scale = (float) (min + (rand.nextDouble() * (max - min)));
        }

        void respawn(int w, int h) {
            // nextInt(w) yields 0..w-1, so a firefly always spawns inside the given area; the
            // trail is emptied so no dots link the old and new spots.
            x = rand.nextInt(w); y = rand.nextInt(h);
            resetVelocity(); trailSize = 0;
            updateScale();
        }

        void resetVelocity() {
            // vx is uniform in [-1, 1) and vy in [-0.3, 0.3), so drift is mostly sideways; both
            // are multiplied by the speed setting in tick.
            vx = (rand.nextDouble() - 0.5) * 2.0;
            vy = (rand.nextDouble() - 0.5) * 0.6;
        }

        /**
         * prev is saved first so rendering interpolates from the last tick's position. Each
         * visible tick has a 0.1% chance to start fading; at 0.02 per tick the fade-out lasts 50
         * ticks, then the firefly teleports and fades in over another 50.
         */
        public void tick(int width, int height, double mouseX, double mouseY) {
            prevX = x; prevY = y;
            if (fadeState == 0) { if (rand.nextFloat() < 0.001f) fadeState = 1; }
            else if (fadeState == 1) {
                visibility -= 0.02f;
                if (visibility <= 0) {
                    visibility = 0; respawn(width, height);
                    prevX = x; prevY = y; // Нет рывка при телепорте
                    fadeState = 2;
                }
            } else {
                visibility += 0.02f;
                if (visibility >= 1) { visibility = 1; fadeState = 0; }
            }
            // visibility is zero only on the tick of the teleport; movement, mouse push and trail
            // update are skipped for that tick.
            if (visibility <= 0) return;

            double speed = Config.CLIENT.speed.get();
            x += vx * speed; y += vy * speed;

            // A cheap box test runs first, then an exact circle of radius 70 (4900 = 70*70).
            double dx = x - mouseX, dy = y - mouseY;
            if (Math.abs(dx) < 70 && Math.abs(dy) < 70) {
                double distSq = dx * dx + dy * dy;
                if (distSq < 4900) {
                    // Force falls linearly from 1 at the cursor to 0 at 70 px and pushes along the
                    // unit vector away from it; at 35 px the push is 0.5*5 = 2.5 px times speed.
                    double dist = Math.sqrt(distSq), force = (70 - dist) / 70.0;
                    x += (dx / dist) * (force * 5.0) * speed;
                    y += (dy / dist) * (force * 5.0) * speed;
                }
            }

            // Only the velocity sign flips and the position is not clamped, so a firefly can sit a
            // little past an edge until the reversed velocity carries it back.
            if (x < 0 || x > width) vx = -vx;
            if (y < 0 || y > height) vy = -vy;

            // The head advances before writing, so trailHead always points at the newest sample;
            // the modulo keeps it within 0..7.
            trailHead = (trailHead + 1) % 8;
            trailX[trailHead] = x; trailY[trailHead] = y;
            if (trailSize < 8) trailSize++;
        }
    }

    /**
     * The firefly list and quad buffers are static, so one swarm persists from screen to screen
     * and is shared by every handler call.
     */
    public static class FireflyManager {
        private static final List<Firefly> list = new ArrayList<>();

        /**
         * Removes fireflies from the end or appends new ones until the size equals the configured
         * count; fireflies already in the list keep their state.
         */
        public static void updateCount(int width, int height) {
            int target = Config.CLIENT.fireflyCount.get();
            if (list.size() != target) {
                if (list.size() > target) list.subList(target, list.size()).clear();
                else while (list.size() < target) list.add(new Firefly(width, height));
            }
        }

        /**
         * Rerolls every firefly's size against the current min/max config.
         */
        public static void refreshScales() { for (Firefly f : list) f.updateScale(); }
        public static void tick(int w, int h, double mx, double my) { for (Firefly f : list) f.tick(w, h, mx, my); }

        /**
         * Deletes only the first firefly in list order within 15 px of the click (225 = 15*15);
         * the iterator's remove avoids a ConcurrentModificationException.
         */
        public static void removeAt(double mx, double my) {
            Iterator<Firefly> it = list.iterator();
            while (it.hasNext()) {
                Firefly f = it.next();
                double distSq = (f.x - mx) * (f.x - mx) + (f.y - my) * (f.y - my);
                if (distSq < 225) { it.remove(); break; }
            }
        }

        // =========================
        //  ОПТИМИЗАЦИЯ: батчинг квадов
        //  (трейл/тело/"полигоны" рисуем одним submitGuiElementRenderState)
        // =========================

        private static int argb(int a, int r, int g, int b) {
            // Clamped channels are packed as 0xAARRGGBB, e.g. (128, 255, 0, 0) becomes 0x80FF0000.
            a = Mth.clamp(a, 0, 255); r = Mth.clamp(r, 0, 255);
            g = Mth.clamp(g, 0, 255); b = Mth.clamp(b, 0, 255);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }

        /**
         * Parallel buffers: four floats (x, y, w, h) per quad here and one packed colour per quad
         * in quadColor; quadCount is how many are filled this frame, and both arrays double when
         * full and never shrink.
         */
        private static float[] quadXYWH = new float[4096]; // 1024 quads
        private static int[] quadColor = new int[1024];
        private static int quadCount = 0;

        private static void pushQuad(float x, float y, float w, float h, int r, int g, int b, int a) {
            if (a <= 1) return; // почти прозрачные квады пропускаем
            // Writing quad number n (from 0) needs 4*(n+1) floats; the 1025th quad needs 4100 >
            // 4096, so the array grows to 8192.
            if ((quadCount + 1) * 4 > quadXYWH.length) quadXYWH = Arrays.copyOf(quadXYWH, quadXYWH.length * 2);
            if ((quadCount + 1) > quadColor.length) quadColor = Arrays.copyOf(quadColor, quadColor.length * 2);

            int base = quadCount * 4;
            quadXYWH[base] = x;
            quadXYWH[base + 1] = y;
            quadXYWH[base + 2] = w;
            quadXYWH[base + 3] = h;
            quadColor[quadCount] = argb(a, r, g, b);
            quadCount++;
        }

        /**
         * Only the count is a snapshot here; xywh and colors are the same arrays that pushQuad
         * writes, so buildVertices reads whatever they hold when the renderer calls it.
         */
        private static void submitBatchedQuads(GuiGraphics gfx, int screenWidth, int screenHeight) {
            if (quadCount == 0) return;

            // финальные значения фиксируем (чтобы менять static-поля уже для следующего кадра)
            final int count = quadCount;
            final float[] xywh = quadXYWH;
            final int[] colors = quadColor;

            // вершины строятся позже — поэтому делаем копии ссылок/позы
            final Matrix3x2f pose = new Matrix3x2f(gfx.pose());
            final ScreenRectangle scissor = gfx.peekScissorStack();
            // The full screen rectangle after the pose transform, clipped to the active scissor if
            // there is one, marks the area this element may cover.
            final ScreenRectangle rawBounds = new ScreenRectangle(0, 0, screenWidth, screenHeight).transformMaxBounds(pose);
            final ScreenRectangle bounds = (scissor != null) ? scissor.intersection(rawBounds) : rawBounds;

            // One render state carries every quad, drawn with the untextured GUI pipeline, so the
            // whole trail and glow layer costs a single submission.
            gfx.submitGuiElementRenderState(new GuiElementRenderState() {
                public ScreenRectangle bounds() { return bounds; }
                public ScreenRectangle scissorArea() { return scissor; }
                public RenderPipeline pipeline() { return RenderPipelines.GUI; }
                public TextureSetup textureSetup() { return TextureSetup.noTexture(); }

                public void buildVertices(VertexConsumer vc) {
                    for (int i = 0; i < count; i++) {
                        final int base = i * 4;
                        final float x = xywh[base];
                        final float y = xywh[base + 1];
                        final float w = xywh[base + 2];
                        final float h = xywh[base + 3];
                        final int argb = colors[i];

                        // Four vertices per quad in the order bottom-left, bottom-right,
                        // top-right, top-left; the UVs are zero because no texture is bound.
                        vc.addVertexWith2DPose(pose, x, y + h).setUv(0.0F, 0.0F).setColor(argb);
                        vc.addVertexWith2DPose(pose, x + w, y + h).setUv(0.0F, 0.0F).setColor(argb);
                        vc.addVertexWith2DPose(pose, x + w, y).setUv(0.0F, 0.0F).setColor(argb);
                        vc.addVertexWith2DPose(pose, x, y).setUv(0.0F, 0.0F).setColor(argb);
                    }
                }
            });

            // важнейшее: после submitGuiElementRenderState мы обязаны очистить static-данные
            quadCount = 0;
        }

        /**
         * Draws in two passes: every trail, glow and body dot is batched first, and the textured
         * sprites are drawn afterwards so they sit on top.
         */
        public static void renderAll(GuiGraphics gfx, float partialTick, int screenWidth, int screenHeight) {
            if (list.isEmpty()) return;

            boolean rainbow = Config.CLIENT.rainbowMode.get();
            // These defaults are used only in rainbow mode, where they are overwritten per firefly
            // anyway.
            int fixedR = 255, fixedG = 255, fixedB = 0;
            if (!rainbow) {
                // The leading '#' is optional and any parse failure keeps 0xCCFF00; "#FF8800"
                // gives r=255, g=136, b=0.
                int colorInt = 0xCCFF00;
                try {
                    String hex = Config.CLIENT.colorHex.get();
                    if (hex.startsWith("#")) hex = hex.substring(1);
                    colorInt = Integer.parseInt(hex, 16);
                } catch (Exception ignored) {}
                fixedR = (colorInt >> 16) & 0xFF;
                fixedG = (colorInt >> 8) & 0xFF;
                fixedB = colorInt & 0xFF;
            }

            // Wall-clock seconds drive hue and pulse, so colour and blinking animate smoothly
            // between the 20 Hz ticks.
            double timeSec = System.nanoTime() / 1_000_000_000.0;
            boolean square = Config.CLIENT.glowShape.get() == Config.GlowShape.SQUARE;

            // ---------- PASS 1: трейлы + "полигоны" (всё, что НЕ спрайт тела) ----------
            // (рендерим ДО тел, чтобы тело гарантированно было сверху)
            for (Firefly f : list) {
                if (f.visibility <= 0.01f) continue;

                int r, g, b;
                if (rainbow) {
                    // The hue loops every 1/0.12, about 8.3 s; blinkOffset (0 to 100) times 0.01
                    // shifts each firefly by up to one whole cycle.
                    float hue = (float) (((timeSec * 0.12) + f.blinkOffset * 0.01) % 1.0);
                    int rgb = Mth.hsvToRgb(hue, 1.0f, 1.0f);
                    r = (rgb >> 16) & 0xFF; g = (rgb >> 8) & 0xFF; b = rgb & 0xFF;
                } else {
                    r = fixedR; g = fixedG; b = fixedB;
                }

                // Interpolates between the last two tick positions by partialTick so motion looks
                // smooth at frame rate.
                double rx = Mth.lerp(partialTick, f.prevX, f.x);
                double ry = Mth.lerp(partialTick, f.prevY, f.y);

                // Anchor of the glow and trail: half a scale unit below the sprite's top, and one
                // scale unit to the right when moving right.
                boolean right = (f.vx >= 0);
                double hx = right ? (rx + 1.0 * f.scale) : rx;
                double hy = ry + (0.5 * f.scale);

                // pulse swings between 0.2 and 1.0, dimming the glow and trail but not the body.
                float pulse = 0.6f + 0.4f * (float) Math.sin(timeSec * f.blinkSpeed + f.blinkOffset);
                float vis = f.visibility * pulse;

                // ===== TRAIL (точка + промежуточная точка) =====
                double lx = hx, ly = hy;
                for (int i = 0; i < f.trailSize; i++) {
                    // Walks from newest to oldest; with trailHead 2 and i = 3 the index is (2 - 3
                    // + 8) % 8 = 7.
                    int idx = ((f.trailHead - i) + 8) % 8;

                    double txRaw = f.trailX[idx];
                    double tyRaw = f.trailY[idx];
                    double tx = right ? (txRaw + 1.0 * f.scale) : txRaw;
                    double ty = tyRaw + (0.5 * f.scale);

                    // A sample more than 50 px from the previous point horizontally draws nothing
                    // and becomes the new reference, so no dot is placed midway across a jump.
                    if (Math.abs(tx - lx) > 50) { lx = tx; ly = ty; continue; }

                    // Alpha fades with age: with 8 samples the newest gets up to 50*vis and the
                    // fifth (i = 4) 25*vis; alphas of 2 or less are dropped.
                    float ratio = 1.0f - (i / (float) f.trailSize);
                    int alpha = (int) (ratio * 50 * vis);
                    if (alpha > 2) {
                        // точка
                        pushQuad((float) tx, (float) ty, 1.5f, 1.5f, r, g, b, alpha);
                        // промежуточная точка посередине (midpoint)
                        double midX = (lx + tx) * 0.5;
                        double midY = (ly + ty) * 0.5;
                        pushQuad((float) midX, (float) midY, 1.5f, 1.5f, r, g, b, alpha);
                    }
                    lx = tx; ly = ty; // двигаем "опорную" точку
                }

                // ===== GLOW (многоугольники / полигоны) =====
                int a1 = (int) (15 * vis), a2 = (int) (30 * vis), a3 = (int) (60 * vis);
                // Square mode stacks concentric 9, 5 and 3 px squares centred on the anchor; round
                // mode approximates a disc with overlapping bars and a 7x7 square, then a brighter
                // inner cross and a 3x3 core.
                if (a1 > 1) {
                    if (square) {
                        pushQuad((float) hx - 4, (float) hy - 4, 9, 9, r, g, b, a1);
                        pushQuad((float) hx - 2, (float) hy - 2, 5, 5, r, g, b, a2);
                        pushQuad((float) hx - 1, (float) hy - 1, 3, 3, r, g, b, a3);
                    } else {
                        // cross (самые дешёвые "многоугольные" формы без текстуры)
                        pushQuad((float) hx - 4, (float) hy - 1, 9, 3, r, g, b, a1);
                        pushQuad((float) hx - 1, (float) hy - 4, 3, 9, r, g, b, a1);
                        pushQuad((float) hx - 3, (float) hy - 3, 7, 7, r, g, b, a1);

                        pushQuad((float) hx - 2, (float) hy - 1, 5, 3, r, g, b, a2);
                        pushQuad((float) hx - 1, (float) hy - 2, 3, 5, r, g, b, a2);
                        pushQuad((float) hx - 1, (float) hy - 1, 3, 3, r, g, b, a3);
                    }
                }

                // ===== BODY (светящаяся точка) =====
                int bodyAlpha = (int) (255 * f.visibility);
                // Uses visibility without the pulse, so the core pixel stays steady while the glow
                // blinks.
                pushQuad((float) hx, (float) hy, 1, 1, r, g, b, bodyAlpha);
            }

            // Сабмитим ВСЕ полигоны одним вызовом и сразу чистим буфер
            submitBatchedQuads(gfx, screenWidth, screenHeight);

            // ---------- PASS 2: спрайты тел (поверх всего) ----------
            for (Firefly f : list) {
                // Same skip threshold as the first pass, so a firefly is never drawn as a sprite
                // without its glow.
                if (f.visibility <= 0.01f) continue;

                double rx = Mth.lerp(partialTick, f.prevX, f.x);
                double ry = Mth.lerp(partialTick, f.prevY, f.y);
                boolean right = (f.vx >= 0);

                // The tint is white, so the texture keeps its own colours and only its opacity
                // follows the fade.
                int alpha = (int) (255 * f.visibility);
                if (alpha <= 1) continue;

                // Sprite size in GUI units, e.g. scale 1.4 gives 2.8 by 1.4.
                float dw = 2.0f * f.scale, dh = 1.0f * f.scale;
                int tint = argb(alpha, 255, 255, 255);

                // Push and pop confine the translate and scale to this one sprite.
                gfx.pose().pushMatrix();
                if (right) {
                    gfx.pose().translate((float) rx, (float) ry);
                    gfx.pose().scale(dw / FIREFLY_TEX_W, dh / FIREFLY_TEX_H);
                } else {
                    // зеркалим спрайт при движении влево
                    gfx.pose().translate((float) rx + dw, (float) ry);
                    gfx.pose().scale(-dw / FIREFLY_TEX_W, dh / FIREFLY_TEX_H);
                }
                // Blits the whole 32x16 region at the local origin; the pose scale shrinks it to
                // dw by dh.
                gfx.blit(RenderPipelines.GUI_TEXTURED, FIREFLY_TEXTURE, 0, 0,
                        0.0F, 0.0F, FIREFLY_TEX_W, FIREFLY_TEX_H, FIREFLY_TEX_W, FIREFLY_TEX_H, tint);
                gfx.pose().popMatrix();
            }
        }
    }

    /**
     * Wires the firefly logic to NeoForge events; it holds no state of its own and reads
     * everything from Config and FireflyManager.
     */
    public static class MainMenuHandler {
        /**
         * False whenever no screen is open, so nothing runs during plain gameplay.
         */
        private boolean isFireflyActive() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen == null) return false;

            // Если мы в главном меню (нет level) — всегда ТРУ
            boolean inMainMenu = mc.level == null;

            // Если мы в игре (есть level) — проверяем конфиг
            boolean inGame = mc.level != null;
            boolean configAllowed = Config.CLIENT.renderInInventory.get();

            return inMainMenu || (inGame && configAllowed);
        }

        @SubscribeEvent
        public void onScreenInit(ScreenEvent.Init.Post event) {
            // Adds a 20x20 settings button in the top-right corner of the title screen, with that
            // screen as the parent the settings screen returns to.
            if (event.getScreen() instanceof TitleScreen) {
                event.addListener(Button.builder(Component.literal("≡"), b -> Minecraft.getInstance()
                        .setScreen(new FireflySettingsScreen(event.getScreen())))
                        .pos(event.getScreen().width - 24, 4).size(20, 20).build());
            }
            // Resizing here uses the new screen's dimensions as the spawn area for any added
            // fireflies.
            if (isFireflyActive()) {
                FireflyManager.updateCount(event.getScreen().width, event.getScreen().height);
            }
        }

        // 1. ЛОГИКА (Движение) - Происходит 20 раз в сек стабильно
        @SubscribeEvent
        public void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();

            // Обработка клавиши M
            while (SETTINGS_KEY.consumeClick()) {
                // Each buffered press opens a settings screen whose parent is the current screen,
                // which is null if none was open.
                mc.setScreen(new FireflySettingsScreen(mc.screen));
            }

            // Подготовка данных для логики
            if (isFireflyActive()) {
                int width = mc.getWindow().getGuiScaledWidth();
                int height = mc.getWindow().getGuiScaledHeight();
                // Window pixels are converted to GUI-scaled units; with a 1920 px window and a GUI
                // width of 480, pixel 960 maps to 240.
                double mx = (mc.mouseHandler.xpos() * width) / mc.getWindow().getWidth();
                double my = (mc.mouseHandler.ypos() * height) / mc.getWindow().getHeight();

                // Вызываем статический тик
                FireflyManager.tick(width, height, mx, my);
            }
        }

        // 2. ЗАТЕМНЕНИЕ ФОНА
        @SubscribeEvent
        public void onRenderPre(ScreenEvent.Render.Pre event) {
            if (isFireflyActive()) {
                GuiGraphics gfx = event.getGuiGraphics();
                int width = event.getScreen().width;
                int height = event.getScreen().height;
                int opacityPercent = Config.CLIENT.backgroundOpacity.get();

                // Zero skips the fill; 40% becomes alpha 102.
                if (opacityPercent > 0) {
                    int alpha = (int) ((opacityPercent / 100.0) * 255);
                    if (alpha > 255) alpha = 255;
                    // Black with the computed alpha, drawn over the full screen before the screen
                    // renders itself.
                    int color = (alpha << 24) & 0xFF000000;
                    gfx.fill(0, 0, width, height, color);
                }
            }
        }

        // 3. ОТРИСОВКА
        @SubscribeEvent
        public void onRenderPost(ScreenEvent.Render.Post event) {
            // Post fires after the screen's own widgets, so the fireflies are drawn over them.
            if (isFireflyActive()) {
                GuiGraphics gfx = event.getGuiGraphics();
                // Вызываем статический рендер
                FireflyManager.renderAll(gfx, event.getPartialTick(),
                        event.getScreen().width, event.getScreen().height);
            }
        }

        // 4. Удаление по клику
        @SubscribeEvent
        public void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
            // Only left clicks delete, and the event is not cancelled here, so the screen still
            // receives the click.
            if (isFireflyActive() && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                FireflyManager.removeAt(event.getMouseX(), event.getMouseY());
            }
        }
    }

    /**
     * Settings editor: most buttons write Config values at once and then call resize, which reruns
     * init and rebuilds every widget with fresh labels.
     */
    public static class FireflySettingsScreen extends Screen {
        private final Screen parent;
        /**
         * Kept across init rebuilds so text that was typed but not yet saved is carried into the
         * new box.
         */
        private EditBox colorInput;

        // Поле для хранения зон
        private final List<AdjustableArea> adjustableAreas = new ArrayList<>();

        /**
         * Shift state of the latest click, read by the Count action to choose a step of 500
         * instead of 50, since Button callbacks get no modifier flags.
         */
        private boolean lastClickHadShift = false;

        protected FireflySettingsScreen(Screen parent) {
            super(Component.literal("Firefly Settings"));
            this.parent = parent;
        }

        // Добавляет кнопку и регистрирует её зону для ПКМ
        private void addAdjustable(int x, int y, int w, int h, Component message, Consumer<Boolean> onAction) {
            // A normal left click on the button runs the action with true; right clicks reach it
            // only through mouseClicked and the stored area, with false.
            addRenderableWidget(Button.builder(message, btn -> onAction.accept(true))
                    .pos(x, y).size(w, h).build());

            // Регистрируем эту кнопку как зону для ПКМ
            adjustableAreas.add(new AdjustableArea(x, y, w, h, onAction));
        }

        // ЕДИНЫЙ обработчик кликов мыши
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {

            lastClickHadShift = event.hasShiftDown();

            // Areas are tested in registration order and the first hit consumes the right click.
            if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) { // Если нажата правая кнопка мыши
                for (AdjustableArea area : adjustableAreas) {
                    // Проверяем, попал ли курсор в регистрируемую зону
                    if (area.contains(event.x(), event.y())) {
                        area.onAction().accept(false); // Уменьшаем значение
                        return true; // Событие обработано, дальше передавать не нужно
                    }
                }
            }
            // Для всех остальных кликов (ЛКМ, СКМ) используем стандартный обработчик Minecraft
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        protected void init() {
            // init runs again on every resize, so without this the list would gain a duplicate
            // area for each button on every rebuild.
            adjustableAreas.clear(); // Очищаем список при переинициализации

            int midX = this.width / 2;
            int startY = this.height / 6 - 30;
            int btnW = 160, btnH = 20, gap = 24;

            addRenderableWidget(new StringWidget(midX - 100, startY - 20, 200, 10,
                    Component.literal("--- Firefly Settings ---"), this.font));

            // Настройки шириной btnW для компактности
            int colorInputWidth = 100;
            int rainbowBtnWidth = 55;
            // Центрируем ряд Цвет + Кнопка
            int colorRowX = midX - (btnW / 2);

            // НАДПИСЬ "Color (Hex):"
            addRenderableWidget(new StringWidget(colorRowX, startY - 10, 100, 10,
                    Component.literal("Color (Hex):"), this.font));

            // Поле ввода (при перерисовке сохраняем введённый, ещё не сохранённый цвет)
            String colorText = this.colorInput != null ? this.colorInput.getValue() : Config.CLIENT.colorHex.get();
            // A fresh box is built on every init, seeded from the previous box if one exists and
            // otherwise from the config.
            this.colorInput = new EditBox(this.font, colorRowX, startY, colorInputWidth, 20, Component.literal("Color Input"));
            this.colorInput.setValue(colorText);
            // Seven characters fit the "#RRGGBB" form.
            this.colorInput.setMaxLength(7);

            // Логика блокировки
            boolean isRainbow = Config.CLIENT.rainbowMode.get();
            // Rainbow mode ignores the hex value in renderAll, so the box is locked and greyed.
            this.colorInput.setEditable(!isRainbow);
            if (isRainbow) {
                this.colorInput.setTextColor(0x808080); // Серый текст
            }
            this.addRenderableWidget(this.colorInput);

            // Кнопка RGB рядом
            Button rainbowBtn = Button.builder(
                    Component.literal("RGB: " + (isRainbow ? "ON" : "OFF")),
                    btn -> {
                        boolean current = Config.CLIENT.rainbowMode.get();
                        Config.CLIENT.rainbowMode.set(!current);
                        // Rebuilding relocks or unlocks the colour box and updates the button
                        // label.
                        this.resize(this.width, this.height); // Перерисовываем, чтобы обновить блокировку
                    }
            ).pos(colorRowX + colorInputWidth + 5, startY).size(rainbowBtnWidth, btnH).build();
            this.addRenderableWidget(rainbowBtn);

            // 2. Speed

            // Детали переданы в Consumer
            addAdjustable(midX - (btnW/2), startY + gap, btnW, btnH, Component.literal("Speed: " + String.format("%.1f", Config.CLIENT.speed.get())),
                    isUp -> updateVal(Config.CLIENT.speed, isUp, 0.5, 0.1, 20.0, 0.1));

            // 3. Count (Ventilyator mode: 0->8000, with Shift supports steps of 500)
            addAdjustable(midX - (btnW/2), startY + gap*2, btnW, btnH, Component.literal("Count: " + Config.CLIENT.fireflyCount.get()), isUp -> {
                int cur = Config.CLIENT.fireflyCount.get();
                int step = lastClickHadShift ? 500 : 50;
                // Count wraps around: 8000 + 50 gives 0, and 0 - 50 gives 8000; from 7800 with
                // Shift, 8300 also wraps to 0.
                int n = cur + (isUp ? step : -step);

                if (isUp) {
                    if (n > 8000) n = 0;
                } else {
                    if (n < 0) n = 8000;
                }

                Config.CLIENT.fireflyCount.set(n);
                this.resize(this.width, this.height);
            });

            // 4. Glow Shape
            addAdjustable(midX - (btnW/2), startY + gap*3, btnW, btnH, Component.literal("Glow Shape: " + Config.CLIENT.glowShape.get().name()), isUp -> {
                // Both mouse buttons simply toggle between the two shapes.
                Config.CLIENT.glowShape.set(Config.CLIENT.glowShape.get() == Config.GlowShape.SQUARE ? Config.GlowShape.ROUND : Config.GlowShape.SQUARE);
                this.resize(this.width, this.height);
            });

            // 5. BG Darkness
            addAdjustable(midX - (btnW/2), startY + gap*4, btnW, btnH, Component.literal("Darken BG: " + Config.CLIENT.backgroundOpacity.get() + "%"), isUp -> {
                int n = Config.CLIENT.backgroundOpacity.get() + (isUp ? 20 : -20);
                // Steps of 20 that wrap: 100 + 20 gives 0, and 0 - 20 gives 100.
                if (isUp) { if (n > 100) n = 0; } else { if (n < 0) n = 100; }
                Config.CLIENT.backgroundOpacity.set(n);
                this.resize(this.width, this.height);
            });

            // 6. Scale Min
            addAdjustable(midX - (btnW/2), startY + gap*5, btnW, btnH,
                    Component.literal("Scale Min: " + String.format("%.2f", Config.CLIENT.scaleMin.get())),
                    isUp -> {
                        // Rounded to two decimals (0.75 + 0.05 gives 0.8), then held between 0.1
                        // and the current maximum.
                        double n = Math.round((Config.CLIENT.scaleMin.get() + (isUp ? 0.05 : -0.05)) * 100.0) / 100.0;
                        double max = Config.CLIENT.scaleMax.get();
                        if (n < 0.1) n = 0.1;
                        if (n > max) n = max;
                        Config.CLIENT.scaleMin.set(n);
                        // Existing fireflies get new sizes at once rather than waiting for their
                        // next respawn.
                        FireflyManager.refreshScales();
                        this.resize(this.width, this.height);
                    });

            // 7. Scale Max
            addAdjustable(midX - (btnW/2), startY + gap*6, btnW, btnH,
                    Component.literal("Scale Max: " + String.format("%.2f", Config.CLIENT.scaleMax.get())),
                    isUp -> {
                        // Held between the current minimum and 5.0, so the two bounds cannot cross
                        // from this screen.
                        double n = Math.round((Config.CLIENT.scaleMax.get() + (isUp ? 0.05 : -0.05)) * 100.0) / 100.0;
                        double min = Config.CLIENT.scaleMin.get();
                        if (n > 5.0) n = 5.0;
                        if (n < min) n = min;
                        Config.CLIENT.scaleMax.set(n);
                        FireflyManager.refreshScales();
                        this.resize(this.width, this.height);
                    });

            // 8. Render in Inventory Mode
            // Добавляем кнопку переключения режима отображения
            this.addRenderableWidget(Button.builder(
                    Component.literal("Show in Inv: " + (Config.CLIENT.renderInInventory.get() ? "ON" : "OFF")),
                    btn -> {
                        // Инвертируем значение
                        boolean current = Config.CLIENT.renderInInventory.get();
                        // Toggles whether the swarm also appears over screens while a level is
                        // loaded, per isFireflyActive.
                        Config.CLIENT.renderInInventory.set(!current);
                        // Обновляем страницу, чтобы текст кнопки изменился
                        this.resize(this.width, this.height);
                    }
            ).pos(midX - (btnW/2), startY + gap*7).size(btnW, btnH).build());

            // 9. Reset
            this.addRenderableWidget(Button.builder(Component.literal("Reset to Defaults"), btn -> {
                // Writes default values; the colour box is set too, because init prefers the
                // existing box's text over the config value.
                Config.CLIENT.fireflyCount.set(350);
                Config.CLIENT.speed.set(3.5);
                Config.CLIENT.colorHex.set("#CCFF00");
                Config.CLIENT.rainbowMode.set(false);
                Config.CLIENT.backgroundOpacity.set(0);
                Config.CLIENT.glowShape.set(Config.GlowShape.ROUND);
                Config.CLIENT.scaleMin.set(0.75);
                Config.CLIENT.scaleMax.set(1.4);

                Config.CLIENT.renderInInventory.set(false);

                this.colorInput.setValue("#CCFF00");
                FireflyManager.refreshScales();
                this.resize(this.width, this.height);
            }).pos(midX - (btnW/2), startY + gap*8 + 10).size(btnW, btnH).build());

            // 10. Save & Exit
            this.addRenderableWidget(Button.builder(Component.literal("Save & Exit"), btn -> {
                // The colour text reaches the config only here; the other settings were set in
                // memory already, and SPEC.save writes them to the file.
                Config.CLIENT.colorHex.set(this.colorInput.getValue());
                Config.SPEC.save();
                this.onClose();
            }).pos(midX - (btnW/2), startY + gap*9 + 10).size(btnW, btnH).build());
        }

        /**
         * Steps the value and rounds it to the nearest 0.5, wrapping at the ends: speed 3.5 up
         * gives 4.0; 0.1 up gives 0.6, rounded to 0.5; 20.0 up gives 20.5, which wraps to
         * cycleMin; 0.1 down gives -0.5, which wraps to max.
         */
        private void updateVal(ModConfigSpec.DoubleValue val, boolean up, double step, double min, double max, double cycleMin) {
            double cur = val.get();
            double n = Math.round((cur + (up ? step : -step)) * 2.0) / 2.0;
            if (up) { if (n > max) n = cycleMin; }
            else { if (n < cycleMin) n = max; }
            // Final floor so the stored value never drops below cycleMin.
            if (n < cycleMin) n = cycleMin;
            val.set(n);
            this.resize(this.width, this.height);
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Dims the game behind the menu first, then the widgets draw, then the control hint at
            // the bottom.
            this.renderTransparentBackground(guiGraphics);
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            // Подсказка по управлению
            guiGraphics.drawCenteredString(this.font, "L-Click (+), R-Click (-)", this.width / 2, this.height - 20, 0xAAAAAA);
        }

        /**
         * Returns to the parent screen, which is null when opened with M while no screen was open.
         */
        @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }
    }

    // Вспомогательная запись для хранения зон регулировки
    private record AdjustableArea(int x, int y, int w, int h, Consumer<Boolean> onAction) {
        /**
         * Ranges are half-open: a 20 px button at x = 10 covers 10 up to but not including 30.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

}
