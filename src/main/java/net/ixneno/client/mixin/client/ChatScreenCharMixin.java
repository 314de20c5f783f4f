/*
 * Overrides the chat screen's character-typed handler so typed characters go first to the held
 * recording widget. Only when that widget is absent or doesn't consume the character does it pass
 * the character on to the focused element.
 */
package net.ixneno.client.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.ixneno.client.ui.VoiceRecordingWidget;
import net.ixneno.client.ui.VoiceWidgetHolder;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Mixin to route character typed events to the recording widget.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenCharMixin extends class_437 {

    protected ChatScreenCharMixin(class_2561 title) {
        super(title);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        VoiceRecordingWidget widget = VoiceWidgetHolder.getWidget();
        if (widget != null && widget.handleCharTyped(chr, modifiers)) {
            return true;
        }

        // The fallback goes to the focused child only, and reports the character unhandled when
        // nothing has focus.
        class_364 focused = method_25399();
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
