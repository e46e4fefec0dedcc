package de.zaltanex.ahAutoReccon.mixin;

import de.zaltanex.ahAutoReccon.AhAutoReccon;
import de.zaltanex.ahAutoReccon.gui.ReconnectSettingsScreen;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_419.class)
public abstract class DisconnectedScreenMixin extends class_437 {
    // Store the timer button for updating
    private class_4185 timerButton;

    protected DisconnectedScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addReconnectButtons(CallbackInfo ci) {
        // Clear the timerButton reference
        this.timerButton = null;

        // First remove any existing buttons that might be from previous instances
        this.method_25396().removeIf(element -> {
            if (element instanceof class_4185 button) {
                String message = button.method_25369().getString();
                // Buttons are matched by label text, so running init again drops this mixin's
                // earlier buttons instead of stacking copies. Any other button whose label
                // contains "Auto-Reconnect" or equals "Settings" is removed too.
                return message.contains("Auto-Reconnect") || message.equals("Settings");
            }
            return false;
        });

        // Also remove from the selectables list (inherited from Screen)
        try {
            Field selectablesField = class_437.class.getDeclaredField("selectables");
            selectablesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> selectables = (List<Object>) selectablesField.get(this);

            selectables.removeIf(element -> {
                if (element instanceof class_4185 button) {
                    String message = button.method_25369().getString();
                    return message.contains("Auto-Reconnect") || message.equals("Settings");
                }
                return false;
            });
        } catch (Exception ignored) {
        }

        // Position below the lowest existing button
        int lowestButtonY = this.field_22790 / 2 - 50; // Default if no buttons found
        // This scan runs after the removal, so old copies of these buttons cannot push the new one
        // lower. The start value of height / 2 - 50 is a floor that only lower-ending buttons
        // raise.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4185 btn) {
                int buttonBottom = btn.method_46427() + btn.method_25364();
                if (buttonBottom > lowestButtonY) {
                    lowestButtonY = buttonBottom;
                }
            }
        }

        int buttonWidth = 200;
        int buttonHeight = 20;
        int buttonSpacing = 24;
        int margin = 5;

        // Place new button just below the lowest button, separated by the margin
        int currentY = lowestButtonY + margin;

        // Auto-reconnect countdown button; clicking it reconnects immediately
        if (AhAutoReccon.getInstance().isReconnecting()) {
            // The countdown is clamped at zero. With a delay of 5 and a timer of 7, the label
            // shows 0 rather than -2.
            int secondsLeft = Math.max(0, AhAutoReccon.getInstance().reconnectDelay - AhAutoReccon.getInstance().getReconnectTimer());
            timerButton = class_4185.method_46430(
                    class_2561.method_30163(String.format("Auto-Reconnect in %d sec", secondsLeft)),
                    button -> {
                        // Reconnect manually when clicked
                        AhAutoReccon.getInstance().resetReconnectTimer();
                        AhAutoReccon.getInstance().manualReconnect();
                    }
            ).method_46434(this.field_22789 / 2 - buttonWidth / 2, currentY, buttonWidth, buttonHeight).method_46431();
            // When no reconnect is pending, timerButton stays null and the render override skips
            // the label update.
            this.method_37063(timerButton);
        }

        // Settings button in bottom right
        int settingsButtonWidth = 70;
        int settingsButtonHeight = 20;
        // This anchors the button to the bottom-right corner. A width of 320 gives x = 320 - 70 -
        // 5 = 245.
        int settingsX = this.field_22789 - settingsButtonWidth - margin;
        int settingsY = this.field_22790 - settingsButtonHeight - margin;

        class_4185 settingsButton = class_4185.method_46430(
                class_2561.method_30163("Settings"),
                button -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ReconnectSettingsScreen(this));
                    }
                }
        ).method_46434(settingsX, settingsY, settingsButtonWidth, settingsButtonHeight).method_46431();

        this.method_37063(settingsButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Update timer button text with current countdown
        if (timerButton != null && AhAutoReccon.getInstance().isReconnecting()) {
            // The count is recomputed every frame with the same clamp as in init.
            int secondsLeft = Math.max(0, AhAutoReccon.getInstance().reconnectDelay - AhAutoReccon.getInstance().getReconnectTimer());
            timerButton.method_25355(class_2561.method_30163(String.format("Auto-Reconnect in %d sec", secondsLeft)));
        }

        // The label is updated before super draws, so each frame shows the current count.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
