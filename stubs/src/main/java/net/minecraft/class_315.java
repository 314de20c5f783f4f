// Stand-in for Minecraft's GameOptions (class_315): the language, read from the line lang:<code> of
// options.txt in the game folder as Minecraft keeps it (en_us without one), and the chat scale.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class class_315 {
    public String field_1883 = readLanguage();
    private final class_7172<Double> chatScale = new class_7172<>(1.0);

    public class_7172<Double> method_42554() { return chatScale; }

    private static String readLanguage() {
        Path options = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        try {
            if (Files.isRegularFile(options)) {
                for (String line : Files.readAllLines(options)) {
                    if (line.startsWith("lang:")) return line.substring(5);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "en_us";
    }
}
