package net.ixneno.client.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_5481;
import net.ixneno.client.ui.ChatVoiceRenderer;
import net.ixneno.client.util.VoiceLineTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to intercept chat line rendering.
 * Detects voice message markers and draws compact player widgets in their place.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class ChatHudHudMixin {

    /** This frame's chat lines in reading order, top line first, each drawn once all are known. */
    @Unique
    private final List<Runnable> voicemessages$frameLines = new ArrayList<>();

    /**
     * Intercepts the text draw call in the chat render method. The chat draws its lines newest
     * first, from the bottom up, so each is put before the ones collected so far.
     */
    @Redirect(method = "method_1805", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_35720(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;III)I"))
    private int voicemessages$redirectDrawText(class_332 context, class_327 textRenderer, class_5481 text, int x, int y, int color) {
        voicemessages$frameLines.add(0, () -> voicemessages$drawLine(context, textRenderer, text, x, y, color));
        return 0;
    }

    /**
     * Once the chat's lines are all collected, still inside the chat's translation, the tracker and
     * hitboxes are rebuilt from them in reading order, so a marker wrapped over several lines is
     * read from its first line down.
     */
    @Inject(method = "method_1805", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22909()V"))
    private void voicemessages$drawFrameLines(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        VoiceLineTracker.reset();
        ChatVoiceRenderer.clearHitboxes();
        voicemessages$frameLines.forEach(Runnable::run);
        // Every line of the frame has been read: this reset spends the lock of an unfinished
        // marker, so the next frame's first reset clears it and it hides none of that frame's lines.
        VoiceLineTracker.reset();
        voicemessages$frameLines.clear();
    }

    @Unique
    private int voicemessages$drawLine(class_332 context, class_327 textRenderer, class_5481 text, int x, int y, int color) {
        // Extract opacity from color (ARGB) to match vanilla fading
        float opacity = ((color >> 24) & 0xFF) / 255f;
        
        // Extract plain text for pattern matching
        String textContent = voicemessages$extractText(text);

        VoiceLineTracker.Result result = VoiceLineTracker.process(textContent, x, y, opacity);

        switch (result.action()) {
            case RENDER_WIDGET:
                int alpha = (int) (result.opacity() * 255);
                ChatVoiceRenderer.render(
                        context, result.x(), result.y(), result.messageId(),
                        result.duration(), result.senderName(),
                        result.type(), alpha);
                // Returning 0 as the drawn width in place of vanilla text, for both the widget and
                // hidden lines.
                return 0;

            case HIDE:
                return 0;

            case DRAW_NORMAL:
                return context.method_35720(textRenderer, text, x, y, color);

            default:
                return 0;
        }
    }

    @Unique
    private String voicemessages$extractText(class_5481 orderedText) {
        StringBuilder builder = new StringBuilder();
        // Rebuilds plain text from code points so that marker matching ignores styling.
        orderedText.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
