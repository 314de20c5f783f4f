package net.ixneno.client.util;

import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Парсер маркеров голосовых сообщений в тексте чата.
 * Извлекает UUID, длительность и другие данные из маркеров [VM:...]
 */
@Environment(EnvType.CLIENT)
public class MarkerParser {

    private static final Logger LOGGER = LoggerFactory.getLogger("MarkerParser");

    // Debug logging disabled
    private static final boolean DEBUG = false;

    // Паттерн для парсинга маркера: [VM:uuid:duration:senderName:type(:signature)]
    private static final Pattern MARKER_PATTERN = Pattern.compile(
            "\\[VM:([a-f0-9-]+):([0-9.]+):([\\w]+):([GLP])(?::([a-f0-9]+))?]",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Результат парсинга маркера
     */
    @Environment(EnvType.CLIENT)
    public record VoiceMarkerData(
            UUID messageId,
            float duration,
            String senderName,
            MessageType type,
            String signature  // может быть null
    ) {}

    /**
     * Тип сообщения из маркера
     */
    @Environment(EnvType.CLIENT)
    public enum MessageType {
        GLOBAL,    // G
        LOCAL,     // L
        PRIVATE    // P
    }

    /**
     * Парсит маркер из текста
     */
    public static Optional<VoiceMarkerData> parse(String text) {
        // Убираем пробелы и переносы строк внутри маркера (из-за wrap текста)
        String cleaned = removeWhitespaceInMarkers(text);

        // Only the first marker in the text is matched; later markers are ignored.
        Matcher matcher = MARKER_PATTERN.matcher(cleaned);

        if (matcher.find()) {
            try {
                // The pattern accepts any run of hex digits and dashes, so malformed UUIDs reach
                // here and are turned into an empty result by the catch below.
                UUID messageId = UUID.fromString(matcher.group(1));
                // The pattern allows strings such as "1.2.3", which fail to parse and also end up
                // as an empty result.
                float duration = Float.parseFloat(matcher.group(2));
                String senderName = matcher.group(3);

                // The pattern only admits G, L or P, so default covers G; upper-casing is needed
                // because the pattern is case-insensitive.
                MessageType type = switch (matcher.group(4).toUpperCase()) {
                    case "L" -> MessageType.LOCAL;
                    case "P" -> MessageType.PRIVATE;
                    default -> MessageType.GLOBAL;
                };

                // Null when the optional signature part is absent.
                String signature = matcher.group(5);

                return Optional.of(new VoiceMarkerData(messageId, duration, senderName, type, signature));
            } catch (Exception e) {
                return Optional.empty();
            }
        }

        return Optional.empty();
    }

    /**
     * Убирает пробелы внутри первого маркера.
     * Пример: "[VM: abc-def]" → "[VM:abc-def]"
     */
    private static String removeWhitespaceInMarkers(String text) {
        // Only whitespace in the first marker is removed, which matches parse() looking at only
        // the first match.
        int start = text.indexOf("[VM:");
        if (start == -1) {
            return text;
        }

        int end = text.indexOf(']', start);
        if (end == -1) {
            // Маркер не закончен - убираем все пробелы после [VM:
            String before = text.substring(0, start);
            // With no closing bracket, all whitespace from the marker to the end of the text is
            // removed, so text after the marker is changed too.
            String markerPart = text.substring(start).replaceAll("\\s+", "");
            return before + markerPart;
        }

        // Извлекаем маркер, убираем пробелы внутри
        String before = text.substring(0, start);
        // Example: "x [VM:ab c:1 .5:Bob:G] y" becomes "x [VM:abc:1.5:Bob:G] y"; text outside the
        // brackets keeps its spaces.
        String marker = text.substring(start, end + 1).replaceAll("\\s+", "");
        String after = text.substring(end + 1);

        return before + marker + after;
    }

    /**
     * Парсит UUID из строки
     */
    public static Optional<UUID> parseUUID(String uuidStr) {
        try {
            // Leading and trailing whitespace is trimmed first; null input and any parse failure
            // both give an empty result.
            return Optional.of(UUID.fromString(uuidStr.trim()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
