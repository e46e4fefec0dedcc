package de.zaltanex.ahAutoReccon.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings kept as pretty-printed JSON in the Fabric config directory; load creates the one shared
 * instance.
 */
public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("ah-autoreconnect");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("ah-autoreconnect.json");

    private static ModConfig instance;

    // Konfigurationswerte mit Standardwerten
    public int initialReconnectDelay = 5;       // Initiale Verzögerung in Sekunden (1-60)
    public int maxReconnectAttempts = -1;        // -1 = unbegrenzte Versuche, ansonsten konkrete Anzahl
    public boolean autoStartReconnect = true;    // Automatisch Reconnect starten?

    /**
     * Lädt die Konfiguration aus der Datei oder erstellt eine neue, falls keine existiert
     */
    public static ModConfig load() {
        // Later calls return the cached object without re-reading, so file edits after the first
        // load are not seen.
        if (instance != null) {
            return instance;
        }

        try {
            if (Files.exists(CONFIG_PATH)) {
                // Konfiguration laden
                String json = Files.readString(CONFIG_PATH);
                // Gson builds through the no-argument constructor, so keys missing from the file
                // keep their defaults; empty input gives null.
                instance = GSON.fromJson(json, ModConfig.class);
                if (instance == null) {
                    // Leere Datei: Standardwerte verwenden
                    instance = new ModConfig();
                }
                LOGGER.info("Config loaded from: " + CONFIG_PATH);
            } else {
                // Neue Konfiguration erstellen
                instance = new ModConfig();
                instance.save();
                LOGGER.info("Created new config at: " + CONFIG_PATH);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load config, using defaults", e);
            // On a read or parse failure the defaults are used but not written, so the file stays
            // as it was.
            instance = new ModConfig();
        }

        // Validiere Konfigurationswerte
        instance.validate();
        return instance;
    }

    /**
     * Speichert die aktuelle Konfiguration
     */
    public void save() {
        try {
            // Stelle sicher, dass das Verzeichnis existiert
            Files.createDirectories(CONFIG_PATH.getParent());

            // Konfiguration als JSON speichern
            String json = GSON.toJson(this);
            // Replaces the whole file each time. Failures are only logged, and the in-memory value
            // keeps the new setting.
            Files.writeString(CONFIG_PATH, json);
            LOGGER.info("Config saved");
        } catch (Exception e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Überprüft und begrenzt Werte auf sinnvolle Bereiche
     */
    private void validate() {
        // Verzögerung muss mindestens 1 Sekunde und darf höchstens 60 Sekunden sein
        if (initialReconnectDelay < 1) initialReconnectDelay = 1;
        // Clamped values live only in memory until a setter calls save. maxReconnectAttempts is
        // not checked here.
        if (initialReconnectDelay > 60) initialReconnectDelay = 60;
    }

    // Getter und Setter; Setter speichern sofort
    public int getInitialReconnectDelay() {
        return initialReconnectDelay;
    }

    public void setInitialReconnectDelay(int delay) {
        // Same 1 to 60 range as validate: 0 becomes 1, 90 becomes 60.
        this.initialReconnectDelay = Math.max(1, Math.min(60, delay));
        save();
    }

    public int getMaxReconnectAttempts() {
        return maxReconnectAttempts;
    }

    public void setMaxReconnectAttempts(int attempts) {
        this.maxReconnectAttempts = attempts;
        save();
    }

    public boolean isAutoStartReconnect() {
        return autoStartReconnect;
    }

    public void setAutoStartReconnect(boolean autoStart) {
        this.autoStartReconnect = autoStart;
        save();
    }

    /**
     * Null until load has run.
     */
    public static ModConfig getInstance() {
        return instance;
    }
}
