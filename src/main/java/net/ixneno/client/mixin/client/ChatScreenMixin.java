/*
 * Hooks the chat screen's init, render, removal and input events to drive one shared recording
 * widget kept in VoiceWidgetHolder. Init reuses a widget that is still recording or previewing, or
 * else builds a new one whose send callback goes to ClientNetworkHandler. Each render ticks,
 * repositions and draws the widget. The input hooks give it the first chance at events and cancel
 * vanilla handling when it consumes them. Closing the screen keeps the widget while it is
 * recording or previewing, and drops it otherwise.
 */
package net.ixneno.client.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.ixneno.client.network.ClientNetworkHandler;
import net.ixneno.client.ui.ChatVoiceRenderer;
import net.ixneno.client.ui.RecordingIndicatorOverlay;
import net.ixneno.client.ui.VoiceRecordingWidget;
import net.ixneno.client.ui.VoiceWidgetHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to integrate the voice recording widget into ChatScreen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public class ChatScreenMixin {

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void voicemessages$onInit(CallbackInfo ci) {
        class_408 self = (class_408) (Object) this;

        VoiceRecordingWidget existing = VoiceWidgetHolder.getWidget();
        // A non-idle widget survives the screen closing (see the removal hook), so reopening chat
        // moves it to the new screen size instead of replacing it, and its recording or preview is
        // not lost.
        if (existing != null && existing.getState() != VoiceRecordingWidget.State.IDLE) {
            existing.updateX(self.field_22789);
            existing.onChatReopened(self.field_22789, self.field_22790);
        } else {
            // Widget width 180, margin 4, height 14, above the 14px chat input
            int widgetX = self.field_22789 - VoiceRecordingWidget.TOTAL_WIDTH - 4;
            // Example: with a screen height of 240, the result is 240 - 14 - 4 - 14 = 208, which
            // leaves room for the 14px input, the 4px gap and the 14px widget.
            int widgetY = self.field_22790 - 14 - 4 - 14;

            // The callback is a static method reference, so it holds no reference to this screen
            // instance, which the widget may outlive.
            VoiceRecordingWidget widget = new VoiceRecordingWidget(
                    widgetX, widgetY, self.field_22789,
                    ChatScreenMixin::voicemessages$onSend);

            VoiceWidgetHolder.setWidget(widget);
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void voicemessages$onRender(class_332 context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        VoiceRecordingWidget widget = VoiceWidgetHolder.getWidget();
        if (widget != null) {
            class_408 self = (class_408) (Object) this;
            // The widget is ticked here once for each rendered frame of the chat screen.
            widget.tick();

            // Outside preview, the widget's bottom edge is pinned 18px above the screen bottom;
            // for example, a height of 40 on a 240-high screen gives Y = 182, so the widget grows
            // upward. In preview, Y is left where it is.
            if (widget.getState() != VoiceRecordingWidget.State.PREVIEW) {
                int actualHeight = widget.getActualHeight();
                int widgetY = self.field_22790 - 14 - 4 - actualHeight;
                widget.setY(widgetY);
            }
            widget.updateX(self.field_22789);
            widget.handleDragTick(mouseX, mouseY);

            widget.render(context, mouseX, mouseY, deltaTicks);
        }
        // The tooltip is drawn after the widget, and even when there is no widget, so it appears
        // on top.
        ChatVoiceRenderer.renderHoverTooltip(context, mouseX, mouseY);
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void voicemessages$onRemoved(CallbackInfo ci) {
        VoiceRecordingWidget widget = VoiceWidgetHolder.getWidget();
        if (widget == null) return;

        // While recording, the widget is kept and the indicator overlay is turned on, so the
        // recording carries on after chat closes.
        if (widget.getState() == VoiceRecordingWidget.State.RECORDING) {
            RecordingIndicatorOverlay.setActive(true);
            return;
        }

        // A preview is kept without the overlay, so reopening chat finds it in place.
        if (widget.getState() == VoiceRecordingWidget.State.PREVIEW) {
            return;
        }

        // Any other state drops the widget, so the next init builds a fresh one.
        VoiceWidgetHolder.setWidget(null);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void voicemessages$onMouseClicked(double mouseX, double mouseY, int button,
                                               CallbackInfoReturnable<Boolean> cir) {
        VoiceRecordingWidget widget = VoiceWidgetHolder.getWidget();
        // Left clicks go to the recording widget first, then to chat voice widgets unless the
        // expanded widget blocks them; cancelling stops vanilla chat from also handling the click.
        if (widget != null && button == 0) {
            if (widget.handleClick(mouseX, mouseY)) {
                cir.setReturnValue(true);
                return;
            }
        }

        // Chat voice widgets get a click only if the recording widget didn't take it and isn't
        // blocking chat clicks.
        if (button == 0 && !VoiceRecordingWidget.shouldBlockChatClicks()
                && ChatVoiceRenderer.handleClick(mouseX, mouseY)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    private void voicemessages$onMouseScrolled(double mouseX, double mouseY,
                                                double horizontalAmount, double verticalAmount,
                                                CallbackInfoReturnable<Boolean> cir) {
        VoiceRecordingWidget widget = VoiceWidgetHolder.getWidget();
        if (widget != null) {
            // Only consumed scrolls are cancelled; any others fall through to the screen's own
            // handling.
            if (widget.handleScroll(mouseX, mouseY, verticalAmount)) {
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void voicemessages$onKeyPressed(int keyCode, int scanCode, int modifiers,
                                             CallbackInfoReturnable<Boolean> cir) {
        VoiceRecordingWidget widget = VoiceWidgetHolder.getWidget();
        if (widget != null) {
            // Unconsumed keys reach the chat screen as normal.
            if (widget.handleKeyPressed(keyCode, scanCode, modifiers)) {
                cir.setReturnValue(true);
            }
        }
    }

    @Unique
    private static void voicemessages$onSend(VoiceRecordingWidget.SendResult result) {
        // GLOBAL and LOCAL sends pass no recipient, so the uuid and name are both null.
        switch (result.target()) {
            case GLOBAL -> ClientNetworkHandler.sendVoiceMessage(
                    ClientNetworkHandler.SendType.GLOBAL, null, null
            );
            case LOCAL -> ClientNetworkHandler.sendVoiceMessage(
                    ClientNetworkHandler.SendType.LOCAL, null, null
            );
            case PRIVATE -> {
                // A PRIVATE result with no chosen target sends nothing, and any other target value
                // falls through to the empty default.
                if (result.privateTarget() != null) {
                    ClientNetworkHandler.sendVoiceMessage(
                            ClientNetworkHandler.SendType.PRIVATE,
                            result.privateTarget().uuid(),
                            result.privateTarget().name()
                    );
                }
            }
            default -> {
            }
        }
    }
}
