/*
 * Holds the client's voice-message settings as one lazily created shared instance: get() builds it
 * by reading the JSON file in the config directory with Gson, and save() writes that same instance
 * back, pretty printed. A missing, unreadable or literal-null file yields a fresh default object.
 * A file without a blacklist gets an empty list, so the blacklist methods can always stream over
 * it. Blacklist changes save at once; changes to other fields are written only when a caller runs
 * save().
 */
package net.ixneno.client.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.ixneno.Aplasmovoicemessages;

/**
 * Client settings, loaded from config/voicemessages.json on the first get() and written back by
 * save(); a missing or unreadable file gives the defaults.
 */
@Environment(EnvType.CLIENT)
public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null until the first get(); once it is set back to null, the next get() reads the file
     * again.
     */
    private static ModConfig instance;

    /** "left" or "right". */
    public String recordButtonSide = "right";
    /** Custom preview panel position; null means automatic. */
    public Integer previewX = null;
    public Integer previewY = null;
    /** 0..1 */
    public float playbackVolume = 1.0f;
    public boolean showNotification = true;
    public boolean autoplayPrivate = false;
    public boolean showRecordingIndicator = true;
    public List<String> blacklist = new ArrayList<>();

    public static ModConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("voicemessages.json");
    }

    private static ModConfig load() {
        try (Reader reader = Files.newBufferedReader(path())) {
            ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
            if (loaded != null) {
                // An explicit null for the blacklist in the JSON would otherwise leave the list
                // null and make isBlacklisted fail on its stream.
                if (loaded.blacklist == null) loaded.blacklist = new ArrayList<>();
                return loaded;
            }
        } catch (Exception e) {
            // Missing or unreadable: the defaults apply.
        }
        // Also reached when the file holds only JSON null, since fromJson then returns null
        // instead of throwing.
        return new ModConfig();
    }

    public static void save() {
        try {
            Files.createDirectories(path().getParent());
            // Serializes get(), so a save before any load first reads the file and then writes
            // back what it read.
            Files.writeString(path(), GSON.toJson(get()));
        } catch (IOException e) {
            Aplasmovoicemessages.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }

    public boolean isButtonRight() {
        // Any value other than exactly "left", including null or "Left", places the button on the
        // right.
        return !"left".equals(recordButtonSide);
    }

    public void resetPreviewPosition() {
        previewX = null;
        previewY = null;
    }

    /** Player names match ignoring case, as Minecraft names do. */
    public boolean isBlacklisted(String name) {
        return blacklist.stream().anyMatch(n -> n.equalsIgnoreCase(name));
    }

    public void addToBlacklist(String name) {
        // The duplicate check ignores case, so adding "BOB" after "Bob" keeps the single first
        // spelling and writes nothing.
        if (!isBlacklisted(name)) {
            blacklist.add(name);
            save();
        }
    }

    public void removeFromBlacklist(String name) {
        // removeIf drops every entry that matches ignoring case, and the file is rewritten only
        // when something was removed.
        if (blacklist.removeIf(n -> n.equalsIgnoreCase(name))) {
            save();
        }
    }
}
