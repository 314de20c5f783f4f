package net.ixneno.client.mixin.client;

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
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mixin to intercept chat line rendering.
 * Detects voice message markers and draws compact player widgets in their place.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class ChatHudHudMixin {

    @Unique
    private static long voicemessages$lastResetTime = 0;

    /**
     * Intercepts the text draw call in the chat render method.
     */
    @Redirect(method = "method_1805", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_35720(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;III)I"))
    private int voicemessages$redirectDrawText(class_332 context, class_327 textRenderer, class_5481 text, int x, int y, int color) {
        // Periodically reset tracker state (every ~5ms) to handle chat scrolling
        long now = System.nanoTime();
        // The tracker and hitboxes are rebuilt from the draw calls of each frame; a gap of more
        // than 5,000,000 ns (5 ms) between draws is treated as the start of a new frame, so stale
        // line positions from scrolling are discarded.
        if (now - voicemessages$lastResetTime > 5_000_000) {
            VoiceLineTracker.reset();
            net.ixneno.client.ui.ChatVoiceRenderer.clearHitboxes();
            voicemessages$lastResetTime = now;
        }

        // Extract opacity from color (ARGB) to match vanilla fading
        float opacity = ((color >> 24) & 0xFF) / 255f;
        
        // Extract plain text for pattern matching
        String textContent = voicemessages$extractText(text);

        VoiceLineTracker.Result result = VoiceLineTracker.process(textContent, x, y, opacity);

        switch (result.action()) {
            case RENDER_WIDGET:
                int alpha = (int) (result.opacity() * 255);
                net.ixneno.client.ui.ChatVoiceRenderer.render(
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
