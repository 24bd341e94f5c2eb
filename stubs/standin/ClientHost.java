// Stand-in host code (client half of the launcher): written from the mod's callers only.
package standin;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1041;
import net.minecraft.class_1132;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_8251;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.blaze3d.systems.RenderSystem;

/**
 * The client's turn (tick and frame), its connection to the integrated server, its sound device
 * and the launcher's input verbs (key, click, drag, release, scroll, screen).
 */
public final class ClientHost {
    private static final Logger LOG = LoggerFactory.getLogger("Client");
    /** The window the game opens: 1920x1080 pixels at GUI scale 2, so screens are 960x540. */
    private static final int WIDTH = 1920, HEIGHT = 1080, GUI_SCALE = 2;

    private final class_310 client;
    private final class_9779 counter = class_9779.ONE_FRAME_PER_TICK;
    private final class_634 connection = new class_634();
    private long alDevice, alContext;
    private class_332 lastScreenFrame;
    private class_437 lastScreenDrawn;
    private class_332 lastHudFrame;
    private double mouseX, mouseY;
    private int heldButton = -1;

    private ClientHost(File runDirectory) {
        this.client = new class_310(runDirectory, new class_1041(WIDTH, HEIGHT, GUI_SCALE));
    }

    /** Creates the client (before the client entrypoint runs) and opens the sound device. */
    public static ClientHost create(File runDirectory) {
        ClientHost host = new ClientHost(runDirectory);
        host.openAudio();
        return host;
    }

    public class_310 client() {
        return client;
    }

    /** After the client entrypoints ran: the client is up. */
    public void started() {
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
    }

    /** Joins the integrated server as {@code player}: the client gets its world and player. */
    public void join(class_1132 server, class_3222 player) {
        client.setServer(server);
        enterWorld(player);
    }

    private void enterWorld(class_3222 player) {
        class_638 world = new class_638(player.method_51469());
        client.field_1687 = world;
        client.field_1724 = new class_746(world, player);
        client.field_1690.setViewDistance(player.method_51469().method_14178().viewDistance);
    }

    /** Whether the mod (or anything) asked the game to stop. */
    public boolean stopRequested() {
        return !client.isRunning();
    }

    /** Whether the open screen pauses the integrated server this turn. */
    public boolean paused() {
        client.updatePaused();
        return client.method_1493();
    }

    /** One client tick: queued tasks, then START_CLIENT_TICK, the screen and input, END_CLIENT_TICK. */
    public void tick() {
        client.runTasks();
        followServerPlayer();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        } else if (client.field_1724 != null) {
            // The game's own input handling takes the attack and use presses nobody consumed.
            while (client.field_1690.field_1886.method_1436()) { }
            while (client.field_1690.field_1904.method_1436()) { }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // A turn made during the tick goes to the server before its next tick.
        if (client.field_1724 != null) client.field_1724.sync();
        class_304.releaseAll();
        client.updatePaused();
    }

    /** A dimension change gives the client a new world (and player), as the respawn packet does. */
    private void followServerPlayer() {
        class_746 p = client.field_1724;
        if (p == null) return;
        if (p.serverPlayer().method_51469() != client.field_1687.source()) enterWorld(p.serverPlayer());
        client.field_1724.sync();
    }

    /** One frame: the world (WorldRenderEvents.LAST), the HUD, then the open screen. */
    public void frame() {
        class_746 player = client.field_1724;
        if (client.field_1687 != null && player != null) {
            float td = counter.method_60637(false);
            class_4184 camera = client.field_1773.method_19418();
            camera.method_19321(client.field_1687, player, false, false, td);
            // The view matrix turns the world to the camera: the inverse of the camera's rotation
            // (yaw 0 looks toward +z, positive pitch looks down).
            Matrix4f view = new Matrix4f().rotation(new Quaternionf()
                    .rotationYXZ((float) Math.PI - (float) Math.toRadians(camera.method_19330()),
                            -(float) Math.toRadians(camera.method_19329()), 0f).conjugate());
            float far = Math.max(32f, client.field_1690.method_38521() * 64f);
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70),
                    WIDTH / (float) HEIGHT, 0.05f, far);
            RenderSystem.setProjectionMatrix(projection, class_8251.field_43360);
            class_4587 matrices = new class_4587();
            class_638 world = client.field_1687;
            WorldRenderEvents.LAST.invoker().onLast(new WorldRenderContext() {
                @Override public class_757 gameRenderer() { return client.field_1773; }
                @Override public class_4587 matrixStack() { return matrices; }
                @Override public class_9779 tickCounter() { return counter; }
                @Override public class_4184 camera() { return camera; }
                @Override public Matrix4f positionMatrix() { return view; }
                @Override public Matrix4f projectionMatrix() { return projection; }
                @Override public class_638 world() { return world; }
            });
            class_332 hud = newContext();
            HudRenderCallback.EVENT.invoker().onHudRender(hud, counter);
            lastHudFrame = hud;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_332 ctx = newContext();
            screen.method_25394(ctx, (int) mouseX, (int) mouseY, counter.method_60636());
            lastScreenFrame = ctx;
            lastScreenDrawn = screen;
        }
    }

    /** Host: the texts the HUD drew in the last frame (none when no world was rendered). */
    public List<class_332.Text> hudTexts() {
        return lastHudFrame == null ? List.of() : lastHudFrame.readableTexts();
    }

    private class_332 newContext() {
        class_1041 w = client.method_22683();
        return new class_332(w.method_4486(), w.method_4502());
    }

    /** Leaving the world (rejoin, quit): DISCONNECT, then the world and player are gone. */
    public void disconnect() {
        if (client.field_1687 == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        client.runTasks();
        client.method_1507(null);
        client.field_1687 = null;
        client.field_1724 = null;
        ClientPlayNetworking.clearPending();
    }

    /** Quitting: CLIENT_STOPPING, disconnect, then the sound device closes. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        disconnect();
        client.setServer(null);
        client.runTasks();
        closeAudio();
    }

    // ---- verbs ----

    /** Runs a client verb; false when {@code verb} is not one. */
    public boolean exec(String verb, String[] args) {
        switch (verb) {
            case "key" -> key(args);
            case "click", "drag", "release", "scroll" -> mouse(verb, args);
            case "screen" -> printScreen();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void key(String[] args) {
        if (args.length != 1) {
            Launcher.print("[error] usage: key <name>");
            return;
        }
        String name = args[0].toLowerCase(Locale.ROOT);
        class_437 screen = client.field_1755;
        if (name.equals("attack") || name.equals("use")) {
            if (screen != null) {
                Launcher.print("[client] " + name + " ignored: a screen is open");
                return;
            }
            (name.equals("attack") ? client.field_1690.field_1886 : client.field_1690.field_1904).press();
            return;
        }
        int code = class_3675.keyCode(name);
        if (code < 0) {
            Launcher.print("[error] unknown key: " + args[0]);
            return;
        }
        if (screen != null) screen.method_25404(code, 0, 0);
        else class_304.press(class_3675.class_307.field_1668, code);
    }

    private void mouse(String verb, String[] args) {
        class_437 screen = client.field_1755;
        int need = verb.equals("scroll") ? 3 : 2;
        if (args.length < need || (verb.equals("click") ? args.length > 3 : args.length != need)) {
            Launcher.print("[error] usage: " + switch (verb) {
                case "click" -> "click <x> <y> [button]";
                case "scroll" -> "scroll <x> <y> <amount>";
                default -> verb + " <x> <y>";
            });
            return;
        }
        if (screen == null) {
            Launcher.print("[error] no screen is open");
            return;
        }
        double x, y;
        try {
            x = Double.parseDouble(args[0]);
            y = Double.parseDouble(args[1]);
            switch (verb) {
                case "click" -> {
                    int button = args.length > 2 ? Integer.parseInt(args[2]) : 0;
                    mouseX = x;
                    mouseY = y;
                    heldButton = button;
                    screen.method_25402(x, y, button);
                }
                case "drag" -> {
                    double dx = x - mouseX, dy = y - mouseY;
                    mouseX = x;
                    mouseY = y;
                    screen.method_25403(x, y, heldButton < 0 ? 0 : heldButton, dx, dy);
                }
                case "release" -> {
                    mouseX = x;
                    mouseY = y;
                    int button = heldButton < 0 ? 0 : heldButton;
                    heldButton = -1;
                    screen.method_25406(x, y, button);
                }
                default -> {
                    mouseX = x;
                    mouseY = y;
                    screen.method_25401(x, y, 0, Double.parseDouble(args[2]));
                }
            }
        } catch (NumberFormatException e) {
            Launcher.print("[error] not a number: " + e.getMessage());
        }
    }

    /** The open screen's texts of the last frame, then the HUD's (drawn under any screen). */
    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            Launcher.print("[screen] none");
        } else {
            Launcher.print("[screen] " + screen.getClass().getName());
            if (lastScreenDrawn != screen || lastScreenFrame == null) {
                Launcher.print("[screen] (not drawn yet: run tick)");
            } else {
                for (class_332.Text t : lastScreenFrame.readableTexts()) Launcher.print("[screen] " + t.text() + " @" + t.x() + "," + t.y());
            }
        }
        for (class_332.Text t : hudTexts()) Launcher.print("[hud] " + t.text() + " @" + t.x() + "," + t.y());
    }

    // ---- sound ----

    /** Opens the default OpenAL device and makes a context current, as the game's sound engine does. */
    private void openAudio() {
        try {
            // ALC creates itself when first touched unless LWJGL is told to wait for explicit init.
            if (ALC.getFunctionProvider() == null) ALC.create();
            alDevice = ALC10.alcOpenDevice((ByteBuffer) null);
            if (alDevice == 0) {
                LOG.warn("Failed to open OpenAL device; sound is off");
                return;
            }
            ALCCapabilities caps = ALC.createCapabilities(alDevice);
            alContext = ALC10.alcCreateContext(alDevice, (IntBuffer) null);
            if (alContext == 0 || !ALC10.alcMakeContextCurrent(alContext)) {
                LOG.warn("Failed to create OpenAL context; sound is off");
                closeAudio();
                return;
            }
            AL.createCapabilities(caps);
            LOG.info("OpenAL initialized on device {}", ALC10.alcGetString(alDevice, ALC10.ALC_DEVICE_SPECIFIER));
        } catch (Throwable t) {
            LOG.warn("OpenAL unavailable ({}); sound is off", t.toString());
            alDevice = alContext = 0;
        }
    }

    private void closeAudio() {
        try {
            if (alContext != 0) {
                ALC10.alcMakeContextCurrent(0);
                ALC10.alcDestroyContext(alContext);
            }
            if (alDevice != 0) ALC10.alcCloseDevice(alDevice);
        } catch (Throwable t) {
            LOG.warn("Closing OpenAL failed: {}", t.toString());
        }
        alContext = alDevice = 0;
    }
}
