package de.zaltanex.ahAutoReccon;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zaltanex.ahAutoReccon.config.ModConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_419;
import net.minecraft.class_433;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Game;
import standin.Server;

/**
 * Runs the mod in the stand-in game, as its loader agent (set in the build) applies the mixins:
 * a temp game directory, a fresh start of the mod before each test and a stand-in server on a
 * port that the system picks.
 */
abstract class GameHarness {
    static final class_310 client = class_310.method_1551();
    static final Path gameDir;

    static {
        try {
            gameDir = Files.createTempDirectory("game");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("gameDir", gameDir.toString());
    }

    Server server;
    int port;

    @BeforeEach
    void startFresh() throws Exception {
        server = new Server(0);
        port = server.port();
        restart(true);
    }

    @AfterEach
    void stopServer() throws IOException {
        server.close();
    }

    /** Leaves any server, drops the mod's handlers and config, and starts the game's mods again. */
    static void restart(boolean deleteConfig) throws Exception {
        ClientTickEvents.END_CLIENT_TICK.listeners.clear();
        ClientPlayConnectionEvents.JOIN.listeners.clear();
        ClientPlayConnectionEvents.DISCONNECT.listeners.clear();
        client.tick();
        client.method_18096(new class_442(), false);
        Field instance = ModConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (deleteConfig) {
            Files.deleteIfExists(configFile());
        }
        Game.start();
    }

    static AhAutoReccon mod() {
        return AhAutoReccon.getInstance();
    }

    static Path configFile() {
        return gameDir.resolve("config/ah-autoreconnect.json");
    }

    String address() {
        return "127.0.0.1:" + port;
    }

    /** Picks the server in the server list and connects, as the player does. */
    static void connect(String address) {
        class_500 serverList = new class_500(new class_442());
        client.method_1507(serverList);
        serverList.connect(new class_642(address));
    }

    void join() {
        connect(address());
        assertNotNull(client.method_1562(), "joined");
    }

    /** The server goes down, which drops the connection; the client shows the disconnected screen. */
    void dropConnection() throws IOException {
        server.close();
        tickUntil(() -> client.field_1755 instanceof class_419);
    }

    void serverBackUp() throws IOException {
        server = new Server(port);
    }

    /** Opens the pause menu and clicks its reconnect button, which opens the reconnecting screen. */
    static void clickPauseMenuReconnect() {
        client.method_1507(new class_433(true));
        Game.click(client.field_1755, "🔃");
        ticks(1);
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
        }
    }

    /** Ticks in real time until the condition holds, for what other threads bring in. */
    static void tickUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            client.tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean(), "condition reached in time");
    }

    static String shown() {
        return Game.show(client.field_1755);
    }
}
