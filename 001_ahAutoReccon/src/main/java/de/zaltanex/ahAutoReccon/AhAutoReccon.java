package de.zaltanex.ahAutoReccon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side reconnect state machine. All state lives in instance fields changed by the Fabric
 * connection events and the end-of-tick callback. The settings screen reaches it through
 * getInstance.
 */
public class AhAutoReccon implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("ah-autoreconnect");
    private static AhAutoReccon instance;
    private boolean shouldReconnect = false;
    private class_642 lastServer = null;
    private class_642 targetServer = null;
    /**
     * Delay in seconds, read directly by the settings screen. It doubles after each attempt up to
     * 600 and is set back to DEFAULT_RECONNECT_DELAY on JOIN and on a class_442 screen.
     */
    public int reconnectDelay = 5;
    private final int DEFAULT_RECONNECT_DELAY = 5;
    private int tickCounter = 0;
    private int reconnectTimer = 0;
    private int reconnectAttempts = 0;
    /**
     * Only values above 0 limit attempts. -1, 0 or any negative value means unlimited.
     */
    private int maxReconnectAttempts = -1;
    private boolean wasConnected = false;
    private boolean autoStartReconnect = true;
    private class_2561 lastDisconnectReason = null;

    @Override
    public void onInitializeClient() {
        instance = this;
        LOGGER.info("AH-AutoReconnect Mod initialized");

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            LOGGER.info("Successfully connected to server");
            // Arms the next DISCONNECT event. Only the first disconnect after a JOIN starts a
            // cycle from there.
            wasConnected = true;
            shouldReconnect = false;
            // Resets backoff so the next outage starts again at 5 seconds rather than the last
            // doubled value.
            reconnectDelay = DEFAULT_RECONNECT_DELAY;
            reconnectTimer = 0;
            reconnectAttempts = 0;
            
            // Server-Info nach erfolgreicher Verbindung speichern
            if (client.method_1558() != null) {
                // lastServer only changes when method_1558 is non-null. targetServer is cleared
                // only in that case.
                lastServer = client.method_1558();
                // WICHTIG: targetServer nur löschen, wenn wir tatsächlich verbunden sind
                targetServer = null;
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            LOGGER.info("Disconnected from server");
            
            // Nur reconnecten wenn wir vorher verbunden waren
            if (wasConnected && autoStartReconnect && lastServer != null) {
                LOGGER.info("Auto-Reconnect triggered by disconnect event for: " + lastServer.field_3761);
                shouldReconnect = true;
                reconnectTimer = 0;
                reconnectAttempts = 0;
                wasConnected = false; // Reset für neuen Reconnect-Zyklus
            }
        });

        // Order matters: capture the server, cancel on class_442, arm on class_419, then advance
        // the timer.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Server-Info des aktuellen Servers speichern, falls wir verbunden sind
            if (client.method_1558() != null) {
                // A server seen while method_1562 is null goes to targetServer. targetServer takes
                // precedence over lastServer wherever a reconnect target is picked.
                if (client.method_1562() != null) {
                    // Verbunden - speichern in lastServer
                    lastServer = client.method_1558();
                    targetServer = null; // Ziel nicht nötig wenn verbunden
                } else {
                    // Nicht verbunden - als Ziel speichern
                    targetServer = client.method_1558();
                }
            }
            
            // Wenn zurück zum Titelbildschirm, Reconnect abbrechen
            if (client.field_1755 instanceof class_442) {
                // This reset runs on every tick while class_442 is shown, so no cycle or stale
                // targetServer survives that screen.
                if (shouldReconnect) {
                    LOGGER.info("Returning to main menu - stopping reconnect");
                }
                shouldReconnect = false;
                reconnectTimer = 0;
                reconnectAttempts = 0;
                reconnectDelay = DEFAULT_RECONNECT_DELAY;
                wasConnected = false; // Reset für neuen Reconnect-Zyklus
                targetServer = null;
            }

            class_437 currentScreen = client.field_1755;
            if (currentScreen instanceof class_419) {
                class_419 disconnectScreen = (class_419) currentScreen;
                
                // Wenn wir einen Target-Server haben (wegen Verbindungsfehler) oder einen lastServer
                class_642 serverToReconnect = targetServer != null ? targetServer : lastServer;
                
                if (!shouldReconnect && autoStartReconnect && serverToReconnect != null) {
                    LOGGER.info("Auto-Reconnect starting for: " + serverToReconnect.field_3761);
                    shouldReconnect = true;
                    reconnectTimer = 0;
                    reconnectAttempts = 0;
                    
                    try {
                        // Extrahiere den Grund für die Trennung
                        Field reasonField = class_419.class.getDeclaredField("reason");
                        reasonField.setAccessible(true);
                        lastDisconnectReason = (class_2561) reasonField.get(disconnectScreen);
                    } catch (Exception e) {
                        // Fehler ignorieren
                    }
                }
                
                // Erzwinge einen Wiederverbindungsversuch für die nächsten Ticks
                if (!shouldReconnect && serverToReconnect != null) {
                    // Unlike the block above, this arms even when autoStartReconnect is off. With
                    // a known server, shouldReconnect is always true past this point.
                    LOGGER.info("Force-starting auto-reconnect for: " + serverToReconnect.field_3761);
                    shouldReconnect = true;
                    reconnectTimer = 0;
                    reconnectAttempts = 0;
                }
                
                // Erzwinge die Aktualisierung des Screens
                if (tickCounter % 20 == 0) {
                    try {
                        Method refreshMethod = disconnectScreen.getClass().getDeclaredMethod("init");
                        refreshMethod.setAccessible(true);
                        refreshMethod.invoke(disconnectScreen);
                    } catch (Exception e) {
                        // Fehler ignorieren
                    }
                }
            }
            
            // Reconnect-Timer in Ticks verwalten (20 Ticks pro Sekunde)
            if (shouldReconnect && client.field_1755 instanceof class_419) {
                tickCounter++;
                
                // Jede Sekunde den Timer erhöhen
                if (tickCounter >= 20) {
                    tickCounter = 0;
                    reconnectTimer++;
                    
                    // Wenn Timer abgelaufen, Reconnect versuchen
                    if (reconnectTimer >= reconnectDelay) {
                        reconnectTimer = 0;
                        reconnectAttempts++;
                        
                        // Prüfe, ob maximale Anzahl an Versuchen erreicht wurde
                        if (maxReconnectAttempts > 0 && reconnectAttempts > maxReconnectAttempts) {
                            LOGGER.info("Max reconnect attempts reached - stopping reconnect");
                            shouldReconnect = false;
                            return;
                        }
                        
                        class_642 serverToReconnect = targetServer != null ? targetServer : lastServer;
                        
                        if (serverToReconnect != null) {
                            LOGGER.info("Starting reconnect attempt #" + reconnectAttempts + " to " + serverToReconnect.field_3761);
                            performReconnect(client, serverToReconnect);
                            
                            // Exponentielles Backoff: Wartezeit verdoppeln
                            reconnectDelay = Math.min(reconnectDelay * 2, 600); // Maximal 10 Minuten
                            LOGGER.info("Reconnect delay increased to: " + reconnectDelay + " seconds");
                        }
                    }
                }
            } else if (!shouldReconnect) {
                tickCounter = 0;
                reconnectTimer = 0;
            }
        });
    }

    /**
     * A null server stops the cycle. Otherwise all work is queued with client.execute, and the
     * connect call goes in a second queued task that runs after the class_500 screen is set.
     */
    private void performReconnect(class_310 client, class_642 server) {
        if (server == null) {
            LOGGER.error("Cannot reconnect - no server info available");
            shouldReconnect = false;
            return;
        }
        
        // Stelle sicher, dass wir auf dem Client-Thread sind
        client.execute(() -> {
            LOGGER.info("Starting connection to " + server.field_3761);
            
            try {
                // Zeige zuerst den Titelbildschirm
                client.method_1507(null);
                
                // Erstelle den MultiplayerScreen
                class_500 mpScreen = new class_500(new class_442());
                // The class_500 screen gets a fresh class_442 as its parent. Its previous screen
                // was cleared just before.
                client.method_1507(mpScreen);
                
                // Starte den Verbindungsaufbau
                client.execute(() -> {
                    try {
                        // Versuche verschiedene Methodennamen
                        boolean methodFound = false;
                        // Names are tried in this order, each with a single class_642 parameter.
                        // Only NoSuchMethodException moves on to the next name. Any other
                        // exception goes to the outer catch and ends the search.
                        String[] methodNames = {"connectToServer", "connect", "method_2318"};
                        
                        for (String methodName : methodNames) {
                            try {
                                Method method = class_500.class.getDeclaredMethod(methodName, class_642.class);
                                method.setAccessible(true);
                                method.invoke(mpScreen, server);
                                methodFound = true;
                                LOGGER.info("Connected using method: " + methodName);
                                break;
                            } catch (NoSuchMethodException e) {
                                // Versuche nächste Methode
                            }
                        }
                        
                        // Wenn keine Methode direkt gefunden wurde, suche nach ähnlichen
                        if (!methodFound) {
                            // Versuche, eine Methode zu finden, die ServerInfo akzeptiert
                            for (Method method : class_500.class.getDeclaredMethods()) {
                                // Fallback takes the first declared method with exactly one
                                // class_642 parameter. getDeclaredMethods returns methods in no
                                // fixed order.
                                if (method.getParameterCount() == 1 && 
                                    method.getParameterTypes()[0].equals(class_642.class)) {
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
     * Sets lastServer only, so an existing targetServer still wins when the timer fires. A null
     * argument does nothing.
     */
    public void startReconnect(class_642 serverInfo) {
        if (serverInfo != null) {
            lastServer = serverInfo;
            shouldReconnect = true;
            reconnectTimer = 0;
            reconnectAttempts = 0;
            LOGGER.info("Auto-Reconnect manually started for: " + serverInfo.field_3761);
        }
    }

    /**
     * Only clears the flag. The timer and tick counter are reset on the next tick.
     */
    public void stopReconnect() {
        shouldReconnect = false;
        LOGGER.info("Auto-Reconnect stopped");
    }

    public boolean isReconnecting() {
        return shouldReconnect;
    }

    public void setAutoStartReconnect(boolean autoStart) {
        autoStartReconnect = autoStart;
        LOGGER.info("Auto-Start Reconnect set to " + autoStart);
    }

    public boolean getAutoStartReconnect() {
        return autoStartReconnect;
    }
    
    public class_642 getLastServer() {
        return lastServer;
    }
    
    public void setReconnectDelay(int seconds) {
        // There is no upper bound here. The 600-second cap applies only when backoff doubles the
        // value, and JOIN or class_442 overwrites it with 5.
        this.reconnectDelay = Math.max(1, seconds); // Mindestens 1 Sekunde Verzögerung
        LOGGER.info("Reconnect-Delay set to " + reconnectDelay + " Seconds");
    }

    public void setMaxReconnectAttempts(int attempts) {
        this.maxReconnectAttempts = attempts;
        // The log says unbegrenzt only for negatives, although 0 is also treated as unlimited.
        LOGGER.info("Maximum Reconnect-Attempts set to " + (attempts < 0 ? "unbegrenzt" : attempts));
    }

    public int getReconnectTimer() {
        return reconnectTimer;
    }
    
    public void resetReconnectTimer() {
        this.reconnectTimer = 0;
    }
    
    /**
     * Connects at once without waiting for the timer and counts as an attempt. It does nothing
     * when neither server is known.
     */
    public void manualReconnect() {
        class_642 serverToReconnect = targetServer != null ? targetServer : lastServer;
        if (serverToReconnect != null) {
            shouldReconnect = true;
            reconnectTimer = 0;
            reconnectAttempts++;
            performReconnect(class_310.method_1551(), serverToReconnect);
        }
    }
    
    public class_642 getTargetServer() {
        return targetServer;
    }
    
    public class_2561 getLastDisconnectReason() {
        return lastDisconnectReason;
    }
}
