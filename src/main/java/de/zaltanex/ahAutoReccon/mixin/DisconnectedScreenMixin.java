package de.zaltanex.ahAutoReccon.mixin;

import de.zaltanex.ahAutoReccon.AhAutoReccon;
import de.zaltanex.ahAutoReccon.gui.ReconnectSettingsScreen;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// This mixin adds an auto-reconnect button to the disconnected screen
@Mixin(class_419.class)
public abstract class DisconnectedScreenMixin extends class_437 {
    
    // Store the timer button for updating
    private class_4185 timerButton;

    protected DisconnectedScreenMixin(class_2561 title) {
        super(title);
    }

    // Injects into the init method of the DisconnectedScreen class
    @Inject(method = "init", at = @At("TAIL"))
    private void addReconnectButtons(CallbackInfo ci) {
        // Clear any existing timer button reference
        this.timerButton = null;
        
        // Remove our previous buttons from the children list
        // This prevents duplicates between screen refreshes
        this.method_25396().removeIf(element -> {
            // Matches by label text, so any button whose text contains "Auto-Reconnect" or is
            // exactly "Settings" is removed, even one not added here.
            if (element instanceof class_4185 btn) {
                String text = btn.method_25369().getString();
                return text.contains("Auto-Reconnect") || text.equals("Settings");
            }
            return false;
        });
        
        // Also remove from the selectables list (inherited from Screen)
        try {
            // The field is looked up by this name. If that fails, the exception is swallowed and
            // only the children list has been pruned.
            Field selectablesField = class_437.class.getDeclaredField("selectables");
            selectablesField.setAccessible(true);
            List<Object> selectables = (List<Object>) selectablesField.get(this);
            selectables.removeIf(element -> {
                if (element instanceof class_4185 btn) {
                    String text = btn.method_25369().getString();
                    return text.contains("Auto-Reconnect") || text.equals("Settings");
                }
                return false;
            });
        } catch (Exception e) {
            // Ignored if the field cannot be accessed
        }
        
        // For example, height 240 starts this at 70. A button at y 140 with height 20 raises it to
        // 160, so the timer button lands at 165.
        int returnButtonY = this.field_22790 / 2 - 50; // Default position if no button is lower
        
        // Find the bottom Y position of the lowest button
        // This scan runs after the removal, so old copies of these buttons cannot push the new one
        // lower. The start value of height / 2 - 50 is a floor that only lower-ending buttons
        // raise.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4185 btn) {
                // Get the bottom Y position of this button (using current top + height)
                int buttonBottom = btn.method_46427() + btn.method_25364();
                if (buttonBottom > returnButtonY) {
                    returnButtonY = buttonBottom; // Place under the lowest button
                }
            }
        }
        
        int buttonWidth = 200;
        int buttonHeight = 20;
        int buttonSpacing = 24;
        int padding = 5;
        
        // Position below the lowest button
        int startY = returnButtonY + padding;
        
        // Auto-reconnect button - only show if actively reconnecting
        // Auto-reconnect countdown button; clicking it reconnects immediately
        if (AhAutoReccon.getInstance().isReconnecting()) {
            // Clamped so the label never shows a negative count once the timer passes
            // reconnectDelay.
            int timerSeconds = Math.max(0, AhAutoReccon.getInstance().reconnectDelay - AhAutoReccon.getInstance().getReconnectTimer());
            this.timerButton = class_4185.method_46430(
                    class_2561.method_30163(String.format("Auto-Reconnect in %d sec", timerSeconds)),
                    button -> {
                        // Reconnect manually when clicked
                        AhAutoReccon.getInstance().resetReconnectTimer();
                        AhAutoReccon.getInstance().manualReconnect();
                    }
            ).method_46434(
                    this.field_22789 / 2 - buttonWidth / 2,
                    startY,
                    buttonWidth,
                    buttonHeight
            ).method_46431();
            // When no reconnect is pending, timerButton stays null and the render override skips
            // the label update.
            this.method_37063(timerButton);
        }
        
        // Settings button at bottom-right corner
        int settingsButtonWidth = 70;
        int settingsButtonHeight = 20;
        // Anchored 5 px in from the bottom-right corner, so a 320x240 screen puts it at x 245, y
        // 215.
        int settingsButtonX = this.field_22789 - settingsButtonWidth - padding;
        int settingsButtonY = this.field_22790 - settingsButtonHeight - padding;
        
        class_4185 settingsButton = class_4185.method_46430(
                class_2561.method_30163("Settings"),
                button -> {
                    if (this.field_22787 != null) {
                        // Passes this screen as parent so Done on the settings screen comes back
                        // here.
                        this.field_22787.method_1507(new ReconnectSettingsScreen(this));
                    }
                }
        ).method_46434(settingsButtonX, settingsButtonY, settingsButtonWidth, settingsButtonHeight).method_46431();
        
        this.method_37063(settingsButton);
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Update the reconnection timer button before rendering
        if (this.timerButton != null && AhAutoReccon.getInstance().isReconnecting()) {
            // Refreshed before super draws the button, so each frame shows the current remaining
            // seconds.
            int timerSeconds = Math.max(0, AhAutoReccon.getInstance().reconnectDelay - AhAutoReccon.getInstance().getReconnectTimer());
            this.timerButton.method_25355(class_2561.method_30163(String.format("Auto-Reconnect in %d sec", timerSeconds)));
        }
        
        super.method_25394(context, mouseX, mouseY, delta);
        
        // Add "ESC to cancel" hint if reconnecting
        if (AhAutoReccon.getInstance().isReconnecting()) {
            class_2561 escHint = class_2561.method_43470("ESC to cancel").method_10862(class_2583.field_24360.method_10977(class_124.field_1080));
            // Drawn after super so it stays on top, 20 px above the bottom edge.
            context.method_27534(this.field_22793, escHint, this.field_22789 / 2, this.field_22790 - 20, 0x808080);
        }
    }
    
    // Allow ESC key when reconnecting to cancel auto-reconnect
    @Inject(method = "shouldCloseOnEsc", at = @At("HEAD"), cancellable = true)
    private void allowEscapeWhenReconnecting(CallbackInfoReturnable<Boolean> cir) {
        // Forces true only while reconnecting; otherwise the original method decides.
        if (AhAutoReccon.getInstance().isReconnecting()) {
            cir.setReturnValue(true);
        }
    }
    
    @Override
    public void method_25419() {
        // If auto-reconnect is active, cancel it and leave the screen
        if (AhAutoReccon.getInstance().isReconnecting()) {
            // While reconnecting, closing stops the reconnect and opens class_500 instead of the
            // default close. Otherwise the super behaviour is kept.
            AhAutoReccon.getInstance().stopReconnect();
            AhAutoReccon.LOGGER.info("Auto-reconnect cancelled by user (ESC)");
            // Go to the server list instead of closing
            this.field_22787.method_1507(new class_500(new class_442()));
        } else {
            // Normal behavior - call super
            super.method_25419();
        }
    }
}
