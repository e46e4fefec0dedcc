/*
 * Checks the numbers and branches under the mod's jobs through the same shared client and per-test
 * server: the doubling and cap of the delay, the attempt limit, which server a reconnect targets,
 * how the sliders map, clamping on save, when the pause menu gets its reconnect button, and the
 * longer wait when a server resource pack is active. Waits are counted as delay*20 ticks.
 */
package de.zaltanex.ahAutoReccon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zaltanex.ahAutoReccon.gui.ReconnectSettingsScreen;
import de.zaltanex.ahAutoReccon.gui.ReconnectingScreen;

import java.nio.file.Files;

import net.minecraft.class_433;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Server;

/** The rules and branches that the jobs rest on. */
class RulesTest extends GameHarness {
    @Test
    void eachAttemptDoublesTheDelayUpToTenMinutes() throws Exception {
        server.close();
        connect(address());
        // Each pass waits exactly the current delay in ticks, so one attempt fails per pass. 5
        // doubles to 10, 20 and on to 320; 640 is then capped at 600, and the next doubling stays
        // at 600.
        for (int expected : new int[] {10, 20, 40, 80, 160, 320, 600, 600}) {
            ticks(mod().reconnectDelay * 20);
            assertEquals(expected, mod().reconnectDelay);
        }
    }

    @Test
    void attemptsStopWhenTheCountPassesTheLimitAndTheScreenDoesNotRearm() throws Exception {
        mod().setReconnectDelay(1);
        mod().setMaxReconnectAttempts(2);
        server.close();
        connect(address());

        // With a 1 second delay, the first attempt fails after 20 ticks and the delay becomes 2.
        // The second fails after 40 more and it becomes 4.
        ticks(20 + 40);
        assertEquals(4, mod().reconnectDelay, "two attempts made");
        // The third attempt is due 80 ticks later. Its count passes the limit of 2, so
        // reconnecting stops without an attempt.
        ticks(80);
        assertFalse(mod().isReconnecting(), "third attempt stopped");
        assertEquals(4, mod().reconnectDelay, "and not made");
        // 200 more ticks show that nothing arms the reconnect again once the limit has stopped it.
        ticks(200);
        assertFalse(mod().isReconnecting(), "not armed again");
        assertEquals(4, mod().reconnectDelay, "and no attempt made");
    }

    @Test
    void aFailedServerIsTriedBeforeTheLastJoinedOne() throws Exception {
        join();
        // Leaving makes the first server the last one joined before the failing connect.
        client.method_18096(new class_442(), false);
        ticks(1);
        int otherPort;
        // The probe binds a port the system picks and is closed at once, which leaves a port with
        // nothing listening for the failing connect.
        try (Server probe = new Server(0)) {
            otherPort = probe.port();
        }
        // The connect fails, but the client records the server entry before it tries, and that
        // entry is what the reconnect uses.
        connect("127.0.0.1:" + otherPort);
        ticks(1);
        // The server comes up on the failed port. 100 ticks cover the default 5 second delay, and
        // the join goes there, not to the first server, which is still running.
        try (Server other = new Server(otherPort)) {
            ticks(100);
            assertEquals("127.0.0.1:" + otherPort, mod().getLastServer().field_3761, "joined the failed server");
        }
    }

    @Test
    void slidersMapToSecondsAndAttempts() {
        client.method_1507(new ReconnectSettingsScreen(new class_442()));
        // Delay slider positions map to seconds: 0.51 gives 31, and 0.0 gives the minimum of 1.
        double[][] delays = {{0.51, 31}, {0.0, 1}};
        for (double[] delay : delays) {
            Game.slide(client.field_1755, "Delay", delay[0]);
            assertEquals((int) delay[1], mod().reconnectDelay);
            assertTrue(shown().contains("Delay: " + (int) delay[1] + " seconds"), shown());
        }
        // Attempt slider positions: 0.05 still gives -1 (unlimited), 0.1 gives 0, 0.5 gives 23 and
        // 1.0 gives 50. Position 0.0 shows as unlimited.
        double[][] attempts = {{0.05, -1}, {0.1, 0}, {0.5, 23}, {1.0, 50}};
        for (double[] attempt : attempts) {
            Game.slide(client.field_1755, "Max Attempts", attempt[0]);
            assertEquals((int) attempt[1], mod().getMaxReconnectAttempts());
        }
        assertTrue(shown().contains("Max Attempts: 50"), shown());
        Game.slide(client.field_1755, "Max Attempts", 0.0);
        assertTrue(shown().contains("Max Attempts: unlimited"), shown());
    }

    @Test
    void settersSaveAndTheSavedDelayStaysWithinOneToSixtySeconds() throws Exception {
        // The live delay keeps 120 while the saved one is clamped to 60. A delay of 0 becomes 1,
        // both live and in the file.
        mod().setReconnectDelay(120);
        mod().setMaxReconnectAttempts(7);
        assertEquals(120, mod().reconnectDelay);
        assertTrue(Files.readString(configFile()).contains("\"initialReconnectDelay\": 60"));
        assertTrue(Files.readString(configFile()).contains("\"maxReconnectAttempts\": 7"));
        mod().setReconnectDelay(0);
        assertEquals(1, mod().reconnectDelay);
        assertTrue(Files.readString(configFile()).contains("\"initialReconnectDelay\": 1"));
    }

    @Test
    void pauseMenuHasNoReconnectButtonWithoutAServerOrADisconnectButton() {
        client.method_1507(new class_433(true));
        assertFalse(shown().contains("🔃"), "not on a server: " + shown());
        join();
        // Built with false, the pause menu has no Disconnect button for the reconnect button to
        // sit beside, so none is added.
        client.method_1507(new class_433(false));
        assertFalse(shown().contains("🔃"), "no Disconnect button: " + shown());
    }

    @Test
    void aServerResourcePackWaitsTenSecondsAndOneAndAHalfMore() {
        join();
        // A pack named server/pack in the enabled list makes the countdown 10 seconds, with at
        // least 1.5 more before the join. The finally removes it because every later test shares
        // the client and its pack list.
        client.method_1520().method_29210().add("server/pack");
        try {
            long clicked = System.currentTimeMillis();
            clickPauseMenuReconnect();
            assertTrue(client.field_1755 instanceof ReconnectingScreen && shown().contains("10s"), shown());
            tickUntil(() -> client.method_1562() != null);
            assertTrue(System.currentTimeMillis() - clicked >= 11_500);
        } finally {
            client.method_1520().method_29210().remove("server/pack");
        }
    }
}
