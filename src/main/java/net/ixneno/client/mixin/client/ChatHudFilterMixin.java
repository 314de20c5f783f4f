package net.ixneno.client.mixin.client;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;
import net.ixneno.client.config.ModConfig;
import net.ixneno.client.network.ClientNetworkHandler;
import net.ixneno.client.util.MarkerParser;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to filter out incoming private voice messages from blacklisted players in the ChatHud.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class ChatHudFilterMixin {

    /**
     * Filter incoming messages from blacklisted players before they are added to ChatHud history.
     */
    @Inject(method = "method_44811", at = @At("HEAD"), cancellable = true)
    private void voicemessages$filterBlacklisted(class_2561 message, class_7469 signatureData,
            class_7591 indicator, CallbackInfo ci) {
        String text = message.getString();

        // Parse the voice message marker, if any
        Optional<MarkerParser.VoiceMarkerData> parsed = MarkerParser.parse(text);

        // Only private messages are dropped; other marker types and plain chat always reach
        // history.
        if (parsed.isPresent()) {
            MarkerParser.VoiceMarkerData data = parsed.get();
            // If message is private and sender is blacklisted, cancel it entirely
            if (data.type() == MarkerParser.MessageType.PRIVATE && ModConfig.get().isBlacklisted(data.senderName())) {
                // Cancelling at the head of the call keeps the message out of chat history
                // entirely, not just hidden from view.
                ci.cancel();
            } else if (data.type() == MarkerParser.MessageType.PRIVATE && ModConfig.get().autoplayPrivate) {
                ClientNetworkHandler.requestPlayback(data.messageId());
            }
        }
    }
}
