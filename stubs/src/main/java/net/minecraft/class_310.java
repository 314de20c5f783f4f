// Stand-in for Minecraft's MinecraftClient (class_310): options, window, text renderer, current
// screen, player and connection, the chat HUD, and the client thread's task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class class_310 implements Executor {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public class_746 field_1724;

    private final class_1041 window = new class_1041();
    private final class_338 chatHud = new class_338(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    private Consumer<String> chatSender = line -> {};
    private int ticks;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public class_634 method_1562() { return networkHandler; }

    /**
     * A null screen just clears it in this stub, while Minecraft opens the title screen when no
     * world is loaded.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs what was queued for the client thread. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public class_338 getChatHud() { return chatHud; }

    public int getTicks() { return ticks; }

    public void tick() { ticks++; }

    /** Connects (handler and player set) or disconnects (both null). */
    public void setConnection(class_634 handler, class_746 player) {
        this.networkHandler = handler;
        this.field_1724 = player;
    }

    /** Where the chat screen sends a line (a command or a chat message). */
    public void setChatSender(Consumer<String> chatSender) { this.chatSender = chatSender; }

    public void sendChatLine(String line) { chatSender.accept(line); }
}
