package de.zaltanex.ahAutoReccon;

import de.zaltanex.ahAutoReccon.config.ModConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_419;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side reconnect state machine. All state lives in instance fields changed by the Fabric
 * connection events and the end-of-tick callback. The settings screen reaches it through
 * getInstance.
 * Single instance, published through getInstance once onInitializeClient has run; before that
 * getInstance returns null.
 */
public class AhAutoReccon implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("ah-autoreconnect");
    private static AhAutoReccon instance;
    private ModConfig config;

    // Variablen für Reconnect-Logik
    private boolean shouldReconnect = false;
    private class_642 lastServer = null;
    private class_642 targetServer = null;
    /**
     * Current delay in whole seconds. It starts at the configured value and doubles after each
     * automatic attempt, so during a backoff it differs from the config.
     * Read directly by the settings screen. It doubles up to 600 and is set back to the configured
     * delay on JOIN and on a class_442 screen.
     */
    public int reconnectDelay = 5; // Standard-Verzögerung in Sekunden
    private final int DEFAULT_RECONNECT_DELAY = 5; // Basis-Verzögerung (nur zur Referenz)
    private int tickCounter = 0;
    private int reconnectTimer = 0;
    private int reconnectAttempts = 0;
    /**
     * Only values above 0 limit attempts; 0 and any negative value both run without limit.
     */
    private int maxReconnectAttempts = -1; // -1 bedeutet unbegrenzte Versuche
    /**
     * Set on join and required by the disconnect event, so a disconnect with no prior join does
     * not start a reconnect there.
     */
    private boolean wasConnected = false; // Um zu verfolgen, ob wir verbunden waren
    private boolean autoStartReconnect = true; // Standard: automatischer Start aktiviert
    private class_2561 lastDisconnectReason = null; // Speichert den Grund für die Trennung

    @Override
    public void onInitializeClient() {
        instance = this;
        // Must run before the events below are registered, since their handlers read config.
        config = ModConfig.load();

        // Lade Einstellungen aus der Konfiguration
        reconnectDelay = config.getInitialReconnectDelay();
        maxReconnectAttempts = config.getMaxReconnectAttempts();
        autoStartReconnect = config.isAutoStartReconnect();

        LOGGER.info("AH-AutoReconnect Mod initialized");

        // Registriere ein Event, wenn eine Verbindung zum Server hergestellt wird
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // A successful join ends any running backoff: delay, timer and attempts return to
            // their starting values.
            LOGGER.info("Successfully connected to server");
            // Arms the next DISCONNECT event. Only the first disconnect after a JOIN starts a
            // cycle from there.
            wasConnected = true;
            shouldReconnect = false;
            reconnectDelay = config.getInitialReconnectDelay();
            reconnectTimer = 0; // Timer zurücksetzen
            reconnectAttempts = 0; // Reconnect-Versuche zurücksetzen

            // Speichere Serverinfo für den Reconnect
            if (client.method_1558() != null) {
                // lastServer only changes when method_1558 is non-null. targetServer is cleared
                // only in that case.
                lastServer = client.method_1558();
                // WICHTIG: targetServer nur löschen, wenn wir tatsächlich verbunden sind
                targetServer = null; // Zurücksetzen des Zielservers
            }
        });

        // Registriere ein Event für Verbindungsabbrüche
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            LOGGER.info("Disconnected from server");

            // Reconnect starten, wenn automatischer Start aktiviert ist
            // Nur reconnecten wenn wir vorher verbunden waren
            if (wasConnected && autoStartReconnect && lastServer != null) {
                LOGGER.info("Auto-Reconnect triggered by disconnect event for: " + lastServer.field_3761);
                shouldReconnect = true;
                reconnectTimer = 0;
                reconnectAttempts = 0;
                // Cleared here so a second disconnect event without a new join does not restart
                // the sequence.
                wasConnected = false;
            }
        });

        // Registriere Client-Tick, um Screen zu überwachen
        // Order matters: capture the server, cancel on class_442, arm on class_419, then advance
        // the timer.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Speichere Serverinfo für den Reconnect
            if (client.method_1558() != null) {
                // Wenn wir tatsächlich verbunden sind
                if (client.method_1562() != null) {
                    // While method_1558 and method_1562 are both set, the server becomes
                    // lastServer. With method_1562 null it is kept in targetServer instead, which
                    // takes precedence for the next reconnect.
                    lastServer = client.method_1558();
                    targetServer = null; // Zurücksetzen des Zielservers
                    // Wenn wir nicht verbunden sind, aber einen Server speichern
                } else {
                    targetServer = client.method_1558();
                }
            }

            // Nur wenn wir im Hauptmenü sind, setzen wir die Werte zurück
            if (client.field_1755 instanceof class_442) {
                // Whenever the current screen is a class_442, all reconnect state is cleared,
                // including the doubled delay, so the next disconnect starts over from the
                // configured delay.
                // This reset runs on every tick while class_442 is shown, so no cycle or stale
                // targetServer survives that screen.
                if (shouldReconnect) {
                    LOGGER.info("Returning to main menu - stopping reconnect");
                }
                shouldReconnect = false;
                reconnectTimer = 0;
                reconnectAttempts = 0;
                reconnectDelay = config.getInitialReconnectDelay();
                wasConnected = false;
                targetServer = null;
            }

            // Überwache Disconnect-Screen
            if (client.field_1755 instanceof class_419) {
                class_419 disconnectScreen = (class_419) client.field_1755;

                // Hole den Server aus targetServer oder lastServer
                // Wenn wir einen Target-Server haben (wegen Verbindungsfehler) oder einen lastServer
                class_642 serverToReconnect = targetServer != null ? targetServer : lastServer;
                // Once a positive limit has stopped the attempts, this screen does not start them
                // again; a join or the class_442 screen resets the count.
                boolean attemptsLeft = maxReconnectAttempts <= 0 || reconnectAttempts <= maxReconnectAttempts;

                // Starte Auto-Reconnect, wenn aktiviert und Server gespeichert
                if (!shouldReconnect && autoStartReconnect && serverToReconnect != null && attemptsLeft) {
                    // Only this branch reads the disconnect reason. The block below starts
                    // reconnecting even with autoStartReconnect off, so whenever a server is known
                    // and attempts are left this screen ends up with shouldReconnect true.
                    LOGGER.info("Auto-Reconnect starting for: " + serverToReconnect.field_3761);
                    shouldReconnect = true;
                    reconnectTimer = 0;
                    reconnectAttempts = 0;

                    // Speichere den Disconnect-Grund für manuelle Reconnects
                    try {
                        // The field is looked up by name. If that fails the exception is ignored
                        // and lastDisconnectReason keeps its previous value.
                        Field reasonField = class_419.class.getDeclaredField("reason");
                        reasonField.setAccessible(true);
                        lastDisconnectReason = (class_2561) reasonField.get(disconnectScreen);
                    } catch (Exception e) {
                        // Ignorieren
                    }
                }

                // Reconnect auch ohne Auto-Start erzwingen, sobald ein Server bekannt ist
                if (!shouldReconnect && serverToReconnect != null && attemptsLeft) {
                    LOGGER.info("Force-starting auto-reconnect for: " + serverToReconnect.field_3761);
                    shouldReconnect = true;
                    reconnectTimer = 0;
                    reconnectAttempts = 0;
                }

                // Screen einmal pro Sekunde neu initialisieren, um den Button-Text zu aktualisieren
                if (shouldReconnect && tickCounter % 20 == 0) {
                    // tickCounter is reset to 0 every 20 ticks below, so while a reconnect is
                    // counting this runs about once per second. Setting the screen again clears
                    // its widgets and runs its init. Any failure is ignored.
                    try {
                        client.method_1507(disconnectScreen);
                    } catch (Exception e) {
                        // Ignoriere Fehler bei der Aktualisierung
                    }
                }
            }

            // Überwache Auto-Reconnect
            if (shouldReconnect && client.field_1755 instanceof class_419) {
                // Counting only advances while the screen is a class_419. Once performReconnect
                // switches screens it pauses until that screen shows again.
                tickCounter++;

                // 20 ticks make one second at the normal tick rate, so reconnectTimer counts whole
                // seconds.
                if (tickCounter >= 20) { // 1 Sekunde
                    tickCounter = 0;
                    reconnectTimer++;

                    if (reconnectTimer >= reconnectDelay) {
                        reconnectTimer = 0;
                        // The attempt counter is raised before the limit check. Example: with a
                        // limit of 3, attempts 1 to 3 run and the increment to 4 stops the
                        // sequence.
                        reconnectAttempts++;

                        // Maximale Anzahl von Versuchen überprüfen, wenn festgelegt
                        if (maxReconnectAttempts > 0 && reconnectAttempts > maxReconnectAttempts) {
                            LOGGER.info("Max reconnect attempts reached - stopping reconnect");
                            shouldReconnect = false;
                            return;
                        }

                        // Wenn targetServer gesetzt ist, verwende diesen statt lastServer
                        class_642 serverToReconnect = targetServer != null ? targetServer : lastServer;

                        if (serverToReconnect != null) {
                            LOGGER.info("Starting reconnect attempt #" + reconnectAttempts + " to " + serverToReconnect.field_3761);
                            performReconnect(client, serverToReconnect);

                            // Erhöhe Verzögerung nach jedem Versuch (exponentieller Backoff)
                            reconnectDelay = Math.min(reconnectDelay * 2, 600); // Maximum 10 Minuten
                            LOGGER.info("Reconnect delay increased to: " + reconnectDelay + " seconds");
                        }
                    }
                }
            } else if (!shouldReconnect) {
                // Zurücksetzen des Tick-Counters, wenn kein Reconnect aktiv ist
                tickCounter = 0;
                // This branch runs only when no reconnect is active, so after stopReconnect the
                // timer and tick count are cleared here on the next tick.
                reconnectTimer = 0;
            }
        });
    }

    /**
     * Führt den Reconnect zum angegebenen Server durch
     * A null server stops the cycle. Otherwise all work is queued with client.execute, and the
     * connect call goes in a second queued task that runs after the class_500 screen is set.
     */
    private void performReconnect(class_310 client, class_642 server) {
        // Clears shouldReconnect so the tick loop stops instead of retrying with no server.
        if (server == null) {
            LOGGER.error("Cannot reconnect - no server info available");
            shouldReconnect = false;
            return;
        }

        // Rufe Reconnect im Hauptthread auf
        client.execute(() -> {
            LOGGER.info("Starting connection to " + server.field_3761);
            // The inner execute queues the connection after this task, so method_1507 has already
            // been called with mpScreen when it runs.
            try {
                // Einfacher Ansatz: Neues MultiplayerScreen erstellen und Verbindung initiieren
                client.method_1507(null); // Aktuelle Screen schließen

                // Neues Multiplayer-Screen
                // The class_500 screen gets a fresh class_442 as its parent. Its previous screen
                // was cleared just before.
                class_500 mpScreen = new class_500(new class_442());
                client.method_1507(mpScreen);

                // Eine kurze Verzögerung, um sicherzustellen, dass der Screen vollständig initialisiert ist
                client.execute(() -> {
                    try {
                        // Verschiedene mögliche Methodennamen durchprobieren
                        boolean methodFound = false;
                        final String[] methodNames = {"connectToServer", "connect", "method_2318"};

                        // Candidates are tried in order. Only NoSuchMethodException moves on, so a
                        // failure inside the invoked method goes to the outer catch and no further
                        // candidate is tried.
                        for (String methodName : methodNames) {
                            try {
                                Method method = class_500.class.getDeclaredMethod(methodName, class_642.class);
                                method.setAccessible(true);
                                method.invoke(mpScreen, server);
                                methodFound = true;
                                LOGGER.info("Connected using method: " + methodName);
                                break;
                            } catch (NoSuchMethodException e) {
                                // Nächste Methode versuchen
                            }
                        }

                        if (!methodFound) {
                            // Versuche alle Methoden, die einen ServerInfo-Parameter haben
                            for (Method method : class_500.class.getDeclaredMethods()) {
                                // Takes the first declared method with exactly one class_642
                                // parameter. getDeclaredMethods returns no particular order, so
                                // with several matches the one used is not fixed.
                                if (method.getParameterCount() == 1 && method.getParameterTypes()[0].equals(class_642.class)) {
                                    LOGGER.info("Found fallback method: " + method.getName());
                                    method.setAccessible(true);
                                    method.invoke(mpScreen, server);
                                    methodFound = true;
                                    break;
                                }
                            }
                        }

                        if (!methodFound) {
                            LOGGER.error("No suitable connection method found");
                        }
                    } catch (Exception e) {
                        LOGGER.error("Error while connecting: ", e);
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Error while opening MultiplayerScreen: ", e);
            }
        });
    }

    /**
     * Returns null until onInitializeClient has run.
     */
    public static AhAutoReccon getInstance() {
        return instance;
    }
    public int getMaxReconnectAttempts() {
        return maxReconnectAttempts;
    }

    /**
     * Startet den Reconnect-Prozess für den angegebenen Server
     */
    public void startReconnect(class_642 serverInfo) {
        // A null argument is ignored. This sets lastServer only, so a non-null targetServer still
        // wins when the attempt is made.
        if (serverInfo != null) {
            this.lastServer = serverInfo;
            this.shouldReconnect = true;
            this.reconnectTimer = 0;
            this.reconnectAttempts = 0;
            LOGGER.info("Auto-Reconnect manually started for: " + serverInfo.field_3761);
        }
    }

    /**
     * Stoppt den Reconnect-Prozess
     */
    public void stopReconnect() {
        // Leaves attempts and delay unchanged; the tick loop clears timer and tick count on its
        // next run.
        this.shouldReconnect = false;
        LOGGER.info("Auto-Reconnect stopped");
    }

    /**
     * Prüft, ob Reconnect derzeit aktiv ist
     */
    public boolean isReconnecting() {
        return shouldReconnect;
    }

    /**
     * Setzt, ob der Reconnect-Prozess automatisch gestartet werden soll
     */
    public void setAutoStartReconnect(boolean autoStart) {
        this.autoStartReconnect = autoStart;
        config.setAutoStartReconnect(autoStart); // Speichere in Konfiguration
        LOGGER.info("Auto-Start Reconnect set to " + autoStart);
    }

    /**
     * Gibt zurück, ob der Reconnect-Prozess automatisch gestartet werden soll
     */
    public boolean getAutoStartReconnect() {
        return autoStartReconnect;
    }

    /**
     * Gibt die Server-Informationen des letzten Servers zurück
     */
    public class_642 getLastServer() {
        return lastServer;
    }

    /**
     * Setzt die Verzögerung für den Reconnect
     */
    public void setReconnectDelay(int seconds) {
        // Replaces the current backoff delay too. The live value is only floored at 1, while the
        // saved value is also capped at 60: 120 runs as 120 now but reloads as 60.
        // There is no upper bound here. The 600-second cap applies only when backoff doubles the
        // value, and JOIN or class_442 overwrites it with the configured delay.
        this.reconnectDelay = Math.max(1, seconds); // Mindestens 1 Sekunde Verzögerung
        config.setInitialReconnectDelay(this.reconnectDelay); // Speichere in Konfiguration
        LOGGER.info("Reconnect-Delay set to " + reconnectDelay + " Seconds");
    }

    /**
     * Setzt die maximale Anzahl an Reconnect-Versuchen
     */
    public void setMaxReconnectAttempts(int attempts) {
        // Stored as given; any value of 0 or below means no limit in the tick loop.
        this.maxReconnectAttempts = attempts;
        config.setMaxReconnectAttempts(attempts); // Speichere in Konfiguration
        // The log says unbegrenzt only for negatives, although 0 is also treated as unlimited.
        LOGGER.info("Maximum Reconnect-Attempts set to " + (attempts < 0 ? "unbegrenzt" : attempts));
    }

    /**
     * Gibt den aktuellen Wert des Reconnect-Timers zurück (in Sekunden)
     */
    public int getReconnectTimer() {
        return reconnectTimer;
    }

    /**
     * Setzt den Reconnect-Timer zurück auf 0
     */
    public void resetReconnectTimer() {
        this.reconnectTimer = 0;
    }

    /**
     * Führt einen manuellen Reconnect durch (vom Button ausgelöst)
     * Connects at once without waiting for the timer and counts as an attempt. It does nothing
     * when neither server is known.
     */
    public void manualReconnect() {
        // Unlike the automatic path, this attempts at once, counts toward the attempt limit and
        // does not double the delay.
        class_642 serverToReconnect = targetServer != null ? targetServer : lastServer;
        if (serverToReconnect != null) {
            shouldReconnect = true;
            reconnectTimer = 0;
            reconnectAttempts++;

            class_310 client = class_310.method_1551();
            performReconnect(client, serverToReconnect);
        }
    }

    /**
     * Gibt die Server-Informationen des derzeit verbundenen/zu verbindenden Servers zurück
     */
    public class_642 getTargetServer() {
        return targetServer;
    }

    /**
     * Gibt den letzten Trennungsgrund zurück
     */
    public class_2561 getLastDisconnectReason() {
        return lastDisconnectReason;
    }

    /**
     * Gibt das aktuelle Konfigurationsobjekt zurück
     */
    public ModConfig getConfig() {
        return config;
    }
}
