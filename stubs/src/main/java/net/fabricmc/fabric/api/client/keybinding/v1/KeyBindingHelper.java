// Stand-in for Fabric API's KeyBindingHelper: keeps the registered key bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

import org.slf4j.LoggerFactory;

public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    public static class_304 registerKeyBinding(class_304 binding) {
        for (class_304 existing : BINDINGS) {
            if (existing.getTranslationKey().equals(binding.getTranslationKey())) {
                throw new IllegalArgumentException("Key binding already registered: " + binding.getTranslationKey());
            }
        }
        BINDINGS.add(binding);
        // Fabric's helper logs nothing here; StartTest waits for this line.
        LoggerFactory.getLogger("KeyBindingHelper").info("Registered key binding {} (key {})",
                binding.getTranslationKey(), binding.getCode());
        return binding;
    }

    public static List<class_304> getBindings() { return BINDINGS; }
}
