// Stand-in for Minecraft's MinecraftClient (class_310): host code, written from the mod's callers only.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * The client: its screen, options, player and world, renderer, window and the task queue that
 * {@code execute} feeds (drained on the client thread each turn). standin.ClientHost drives it.
 */
public class class_310 implements Executor {
    /** IS_SYSTEM_MAC. */
    public static final boolean field_1703 = false;
    private static class_310 instance;

    public class_437 field_1755; // currentScreen
    public class_746 field_1724; // player
    public class_638 field_1687; // world
    public final class_315 field_1690 = new class_315(); // options
    public final class_757 field_1773 = new class_757(); // gameRenderer
    public final class_327 field_1772 = new class_327(); // textRenderer
    public final File field_1697; // runDirectory

    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_776 blockRenderManager = new class_776();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_1132 server;
    private boolean running = true;
    private boolean paused;

    public class_310(File runDirectory, class_1041 window) {
        this.field_1697 = runDirectory;
        this.window = window;
        this.framebuffer = new class_276(window.method_4489(), window.method_4506());
        instance = this;
    }

    /** getInstance. */
    public static class_310 method_1551() {
        return instance;
    }

    /**
     * setScreen: the old screen's removed runs first, then the new one is initialised with the
     * window's scaled size.
     */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && screen != old) old.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** Queued for the client thread; runs at the client's next turn. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs every queued task, including ones queued meanwhile. */
    public void runTasks() {
        for (Runnable t; (t = tasks.poll()) != null; ) t.run();
    }

    /** getWindow. */
    public class_1041 method_22683() {
        return window;
    }

    /** getFramebuffer. */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** getTextureManager. */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getResourceManager. */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getBufferBuilders. */
    public class_4599 method_22940() {
        return bufferBuilders;
    }

    /** getBlockRenderManager. */
    public class_776 method_1541() {
        return blockRenderManager;
    }

    /** getServer: the integrated server, null when not connected to one. */
    public class_1132 method_1576() {
        return server;
    }

    public void setServer(class_1132 server) {
        this.server = server;
    }

    /** scheduleStop: the launcher ends the game after the current turn. */
    public void method_1592() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** isPaused. */
    public boolean method_1493() {
        return paused;
    }

    /** Host: single player pauses while a pausing screen is open. */
    public void updatePaused() {
        paused = server != null && field_1755 != null && field_1755.method_25421();
    }
}
