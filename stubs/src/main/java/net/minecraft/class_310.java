// Stand-in for Minecraft's client (class_310): the one client, its current screen, its queue of
// tasks, the server it is joined to and its tick. Not the game itself: no world, no rendering.
package net.minecraft;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public class_437 field_1755;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_327 textRenderer = new class_327();
    private final class_3283 resourcePacks = new class_3283();
    private class_642 currentServer;
    private class_634 networkHandler;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** Sets the screen and initialises it at a 320x240 GUI size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.initScreen(this, 320, 240, textRenderer);
        }
    }

    /** Queues a task; the client thread runs it at the start of its next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One game tick: queued tasks, then the screen's tick, then END_CLIENT_TICK. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.onEndTick(this));
    }

    public class_642 method_1558() {
        return currentServer;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_3283 method_1520() {
        return resourcePacks;
    }

    /** Joins the server; on failure shows the disconnected screen and keeps the server entry. */
    public void connect(class_437 parent, class_642 server) {
        currentServer = server;
        try {
            networkHandler = new class_634(new class_2535(server.field_3761));
        } catch (IOException | RuntimeException e) {
            method_1507(new class_419(parent, class_2561.method_43470("Failed to connect to the server"),
                    class_2561.method_43470(String.valueOf(e.getMessage()))));
            return;
        }
        method_1507(null);
        ClientPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(networkHandler, null, this));
    }

    /** Called on the client thread when the server closes the connection. */
    void connectionLost(class_2535 connection) {
        if (networkHandler != null && networkHandler.method_48296() == connection) {
            leave();
            method_1507(new class_419(new class_500(new class_442()), class_2561.method_43470("Connection Lost"),
                    class_2561.method_43470("The server closed the connection")));
        }
    }

    /** Leaves the server, if joined, and shows the screen. */
    public void method_18096(class_437 screen, boolean transferring) {
        if (networkHandler != null) {
            networkHandler.method_48296().method_10747(class_2561.method_43470("Disconnected"));
            leave();
        }
        method_1507(screen);
    }

    private void leave() {
        class_634 handler = networkHandler;
        ClientPlayConnectionEvents.DISCONNECT.listeners.forEach(listener -> listener.onPlayDisconnect(handler, this));
        networkHandler = null;
    }
}
