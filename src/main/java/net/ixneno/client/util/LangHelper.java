/*
 * Picks Russian or English text for client hints, deciding once from the language code in
 * field_1883 and caching the answer until invalidate() clears it.
 */
package net.ixneno.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Помощник для локализации клиентских подсказок (рус/англ).
 */
@Environment(EnvType.CLIENT)
public class LangHelper {

    /**
     * Boxed so null can mean "not yet read"; isRussian() fills it on first call.
     */
    private static Boolean isRussian = null;

    public static boolean isRussian() {
        // Считываем один раз и кэшируем до вызова invalidate()
        if (isRussian == null) {
            try {
                class_310 client = class_310.method_1551();
                if (client != null && client.field_1690 != null) {
                    String lang = client.field_1690.field_1883;
                    // Codes starting with ru, uk or be all count as Russian, so "uk_ua" gives
                    // true; a null code gives false.
                    isRussian = lang != null && (lang.startsWith("ru") || lang.startsWith("uk") || lang.startsWith("be"));
                } else {
                    isRussian = false;
                }
            } catch (Exception e) {
                // A failed read caches false, so English is used until invalidate() is called.
                isRussian = false;
            }
        }
        return isRussian;
    }

    /**
     * Сброс кэша — вызывать при смене языка в настройках
     */
    public static void invalidate() {
        isRussian = null;
    }

    public static String recording() {
        return isRussian() ? "ЗАПИСЬ" : "REC";
    }

    public static String search() {
        return isRussian() ? "Поиск..." : "Search...";
    }
}
