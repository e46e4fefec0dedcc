/*
 * Drives the mod through the one shared client as a player would. Before each test the config file
 * is deleted, the mod starts again and a server opens on a free port; tests then join, drop or
 * leave servers, click widgets by their text and tick the client. At 20 ticks a second, a delay of
 * n seconds is n*20 ticks. tickUntil is used where a countdown runs on a thread in real time. A
 * join is checked through method_1562, which the client only sets while it holds a connection.
 */
package de.zaltanex.ahAutoReccon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import de.zaltanex.ahAutoReccon.gui.ReconnectSettingsScreen;
import de.zaltanex.ahAutoReccon.gui.ReconnectingScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_419;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Loader;

/** One test for each job of the mod, run as a player runs it in the game. */
class JobsTest extends GameHarness {
    @Test
    void startLoadsTheConfigIntoTheLiveValuesAndRegistersTheHandlers() throws Exception {
        // Written before a restart that keeps the file, so the mod's start reads these values
        // instead of writing defaults.
        Files.writeString(configFile(), "{\"initialReconnectDelay\": 7, \"maxReconnectAttempts\": 3, \"autoStartReconnect\": false}");
        restart(false);

        assertEquals(7, mod().reconnectDelay);
        assertEquals(3, mod().getMaxReconnectAttempts());
        assertFalse(mod().getAutoStartReconnect());
        // restart cleared every listener list first, so exactly one listener per event shows that
        // the start registered each handler once; a second registration would make it two.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size());
        assertEquals(1, ClientPlayConnectionEvents.JOIN.listeners.size());
        assertEquals(1, ClientPlayConnectionEvents.DISCONNECT.listeners.size());
        // A class_419 built directly by the test still shows Settings, so the button is added to
        // that screen class itself, not to a screen the mod opens.
        client.method_1507(new class_419(new class_442(), class_2561.method_43470("t"), class_2561.method_43470("r")));
        assertTrue(shown().contains("Settings"), "mixin applied: " + shown());
    }

    @Test
    void aDroppedConnectionCountsDownAndReconnects() throws Exception {
        join();
        dropConnection();
        // The default delay of 5 seconds shows as soon as the connection drops.
        assertTrue(shown().contains("Auto-Reconnect in 5 sec"), shown());
        serverBackUp();

        // 5 seconds are 100 ticks; after 90, 10 ticks remain and the screen reads 1 sec. The
        // server is back before the countdown ends, so the attempt at tick 100 can join.
        ticks(90);
        assertTrue(shown().contains("Auto-Reconnect in 1 sec"), shown());
        ticks(10);
        // Connecting is synchronous in this client, so the join is visible right after the tick
        // that fires the attempt.
        assertNotNull(client.method_1562(), "joined again");
        assertFalse(mod().isReconnecting());
    }

    @Test
    void failedAttemptsBackOffUntilTheServerIsBackThenJoin() throws Exception {
        // A 2 second delay is 40 ticks. With the server closed, the connect fails at once and the
        // client shows the disconnected screen.
        mod().setReconnectDelay(2);
        server.close();
        connect(address());
        assertTrue(shown().contains("Failed to connect"), shown());

        // After 40 ticks the first attempt fails as well. The screen stays a class_419 and the
        // delay doubles from 2 to 4 seconds, so the next attempt comes 80 ticks later.
        ticks(40);
        assertInstanceOf(class_419.class, client.field_1755);
        assertEquals(4, mod().reconnectDelay);
        serverBackUp();
        ticks(80);
        assertNotNull(client.method_1562(), "joined");
        assertEquals(2, mod().reconnectDelay, "join resets to the configured delay");
    }

    @Test
    void clickingTheCountdownReconnectsAtOnce() throws Exception {
        join();
        dropConnection();
        serverBackUp();

        // The countdown widget is found by the start of its text. One tick is allowed so that a
        // reconnect queued by the click also passes.
        Game.click(client.field_1755, "Auto-Reconnect in");
        ticks(1);
        assertNotNull(client.method_1562(), "joined");
    }

    @Test
    void escCancelsOnlyWhileReconnecting() throws Exception {
        // A class_419 with no armed reconnect shows no cancel hint, and ESC leaves that same
        // screen in place.
        class_419 notReconnecting = new class_419(new class_442(), class_2561.method_43470("t"), class_2561.method_43470("r"));
        client.method_1507(notReconnecting);
        assertFalse(shown().contains("ESC to cancel"));
        Game.esc(client);
        assertSame(notReconnecting, client.field_1755);

        join();
        dropConnection();
        // After a real drop the reconnect is armed, so ESC cancels it and goes to the server list
        // (class_500).
        assertTrue(shown().contains("ESC to cancel"), shown());
        Game.esc(client);
        assertFalse(mod().isReconnecting());
        assertInstanceOf(class_500.class, client.field_1755);
    }

    @Test
    void settingsButtonOpensTheSettingsAndDoneReturns() throws Exception {
        join();
        dropConnection();
        // The instance is kept so Done can be checked to return to exactly this screen, not to a
        // new one.
        class_437 disconnected = client.field_1755;

        Game.click(disconnected, "Settings");
        assertInstanceOf(ReconnectSettingsScreen.class, client.field_1755);
        Game.click(client.field_1755, "Done");
        assertSame(disconnected, client.field_1755);
    }

    @Test
    void settingsApplyLiveAndSurviveARestart() throws Exception {
        client.method_1507(new ReconnectSettingsScreen(new class_442()));
        // Halfway on the delay slider gives 30 seconds, and the far end of the attempts slider
        // gives 50. Auto-Start starts on, and one click turns it off. Each change reaches the mod
        // at once, before Done.
        Game.slide(client.field_1755, "Delay", 0.5);
        Game.slide(client.field_1755, "Max Attempts", 1.0);
        Game.click(client.field_1755, "Auto-Start");
        assertEquals(30, mod().reconnectDelay);
        assertEquals(50, mod().getMaxReconnectAttempts());
        assertFalse(mod().getAutoStartReconnect());

        // restart(false) keeps the file but drops the config instance, so the screen opened after
        // it shows what was saved, not what stayed in memory.
        restart(false);
        client.method_1507(new ReconnectSettingsScreen(new class_442()));
        assertTrue(shown().contains("[Delay: 30 seconds, Max Attempts: 50, Auto-Start: OFF, Done]"), shown());
    }

    @Test
    void modMenuOpensTheSettingsWithTheCallingScreenAsParent() throws Exception {
        // Each Mod Menu entrypoint builds its screen with the screen current at that moment as
        // parent, so Done must return to the one shown before.
        class_437 title = client.field_1755;
        for (ModMenuApi api : Loader.entrypoints("modmenu", ModMenuApi.class)) {
            client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
        }
        assertInstanceOf(ReconnectSettingsScreen.class, client.field_1755);
        Game.click(client.field_1755, "Done");
        assertSame(title, client.field_1755);
    }

    @Test
    void configFileRules() throws Exception {
        // The restart before each test deleted the file, so the first start writes the defaults: 5
        // seconds, -1 for unlimited attempts and auto-start on. The output is pretty-printed with
        // the platform line separator, hence %n.
        assertEquals(String.format("{%n  \"initialReconnectDelay\": 5,%n  \"maxReconnectAttempts\": -1,%n  \"autoStartReconnect\": true%n}"),
                Files.readString(configFile()), "created with defaults");
        // Empty and unparsable files both fall back to the defaults, and the file is not
        // rewritten.
        for (String content : new String[] {"", "{broken"}) {
            Files.writeString(configFile(), content);
            restart(false);
            assertEquals(5, mod().reconnectDelay);
            assertEquals(-1, mod().getMaxReconnectAttempts());
            assertEquals(content, Files.readString(configFile()), "file left as it was");
        }
        // Delays out of range are clamped on load: 0 becomes 1 and 99 becomes 60. The fields left
        // out of these files are not checked.
        Files.writeString(configFile(), "{\"initialReconnectDelay\": 0}");
        restart(false);
        assertEquals(1, mod().reconnectDelay);
        Files.writeString(configFile(), "{\"initialReconnectDelay\": 99}");
        restart(false);
        assertEquals(60, mod().reconnectDelay);
    }

    @Test
    void pauseMenuButtonLeavesAndReconnectsAfterTheCountdown() throws Exception {
        join();
        client.method_1507(new class_433(true));
        class_339 disconnect = Game.widget(client.field_1755, class_339.class, "Disconnect");
        class_339 reconnect = Game.widget(client.field_1755, class_339.class, "🔃");
        // The reconnect button sits 4 pixels to the right of Disconnect, on the same row, and is
        // 20 wide.
        assertEquals(disconnect.method_46426() + disconnect.method_25368() + 4, reconnect.method_46426());
        assertEquals(disconnect.method_46427(), reconnect.method_46427());
        assertEquals(20, reconnect.method_25368());

        // The countdown runs in real time, so it is timed with the wall clock, and tickUntil waits
        // for the join for up to 20 seconds.
        long clicked = System.currentTimeMillis();
        Game.click(client.field_1755, "🔃");
        ticks(1);
        // One tick after the click, the client has left the server and shows the reconnecting
        // screen at 3 seconds.
        assertInstanceOf(ReconnectingScreen.class, client.field_1755);
        assertNull(client.method_1562(), "left the server");
        assertTrue(shown().contains("3s"), shown());
        tickUntil(() -> client.method_1562() != null);
        long waited = System.currentTimeMillis() - clicked;
        // At least 3000 ms shows that the full countdown ran; under 10 000 ms rules out a far
        // longer wait.
        assertTrue(waited >= 3000 && waited < 10_000, "waited " + waited);
    }

    @Test
    void reconnectingScreenReconnectsNowOrCancelsWithEsc() throws Exception {
        join();
        clickPauseMenuReconnect();
        // The one tick in clickPauseMenuReconnect and these 19 make 20 ticks, after which the 3
        // second countdown must read 2s.
        ticks(19);
        assertTrue(shown().contains("Reconnecting..") && shown().contains("2s"), shown());
        ReconnectingScreen reconnecting = (ReconnectingScreen) client.field_1755;

        Game.click(reconnecting, "Reconnect Now");
        ticks(1);
        assertNotNull(client.method_1562(), "joined at once");
        // Reconnect Now must also cancel the screen and end its countdown thread.
        assertCountdownThreadStopped(reconnecting);

        // A second reconnecting screen is opened from the new connection, to check that ESC
        // cancels it the same way.
        clickPauseMenuReconnect();
        reconnecting = (ReconnectingScreen) client.field_1755;
        Game.esc(client);
        assertInstanceOf(class_500.class, client.field_1755);
        assertFalse(mod().isReconnecting());
        assertCountdownThreadStopped(reconnecting);
    }

    @Test
    void titleScreenStopsAndResetsTheReconnect() throws Exception {
        server.close();
        connect(address());
        // With the server closed the first connect fails. 101 ticks cover the 100 tick (5 second)
        // wait, and the failed attempt doubles the delay to 10.
        ticks(101);
        assertEquals(10, mod().reconnectDelay);

        // Showing class_442 and ticking once stops the reconnect, puts the delay back to the
        // configured 5 and sets the timer to zero.
        client.method_1507(new class_442());
        ticks(1);
        assertFalse(mod().isReconnecting());
        assertEquals(5, mod().reconnectDelay);
        assertEquals(0, mod().getReconnectTimer());
    }

    @Test
    void autoStartOffLeavesTheArmingToTheDisconnectedScreen() throws Exception {
        mod().setAutoStartReconnect(false);
        join();
        // method_18096 leaves the server, which fires DISCONNECT, then shows a class_419. With
        // auto-start off, the DISCONNECT handler does not arm.
        client.method_18096(new class_419(new class_442(), class_2561.method_43470("t"), class_2561.method_43470("r")), false);
        assertFalse(mod().isReconnecting(), "the disconnect did not arm");
        // The client's tick calls the screen's method_25393 before END_CLIENT_TICK, so one tick is
        // enough for the disconnected screen to arm the reconnect.
        ticks(1);
        assertTrue(mod().isReconnecting(), "the screen's force-start armed");
    }

    /**
     * Reads the countdown thread by reflection and waits at most one second for it to end. At
     * least 3 seconds of countdown remain when it is cancelled, so a thread that only ends when
     * its sleep runs out would still be alive.
     */
    private static void assertCountdownThreadStopped(ReconnectingScreen screen) throws Exception {
        assertTrue(screen.isCancelled());
        Field field = ReconnectingScreen.class.getDeclaredField("reconnectThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(screen);
        thread.join(1000);
        assertFalse(thread.isAlive(), "interrupted out of its sleep");
    }
}
