/*
 * Builds an options view whose widgets take their starting values from the AhAutoReccon singleton
 * and write each change straight back through its setters, so only widget references are held
 * here. method_25426 lays out three centred text labels, a delay widget, an attempt-limit widget,
 * an auto-start toggle and a back button. The attempt widget converts between its fractional
 * position and a limit through calculateAttemptsValue and calculateSliderValue, which set aside
 * positions below 0.1 for unlimited. The labels are kept in labelWidgets and drawn by hand in
 * method_25394.
 */
package de.zaltanex.ahAutoReccon.gui;

import de.zaltanex.ahAutoReccon.AhAutoReccon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_7842;

/**
 * Settings screen for AH Auto-Reconnect options
 */
public class ReconnectSettingsScreen extends class_437 {
    private final class_437 parent;
    private class_357 delaySlider;
    private class_357 attemptsSlider;
    private class_4185 autoStartButton;
    
    /**
     * Labels are never passed to method_37063, so they exist only in this list and are drawn by
     * the loop in method_25394; method_25426 empties it first so a repeated run does not stack
     * duplicate labels.
     */
    private final List<class_339> labelWidgets = new ArrayList<>();
    
    public ReconnectSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("AH Auto-Reconnect Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        labelWidgets.clear();
        
        // Titel-Label
        class_2561 title = class_2561.method_43470("AH Auto-Reconnect Settings").method_10862(class_2583.field_24360.method_10982(true).method_10977(class_124.field_1068));
        // Every label uses the same centring rule, x = width/2 - textWidth/2; for example, a
        // 120-pixel title on a 400-pixel-wide screen starts at x 140.
        int titleWidth = field_22793.method_27525(title);
        class_7842 titleWidget = new class_7842(field_22789 / 2 - titleWidth / 2, 20, titleWidth, 20, title, field_22793);
        labelWidgets.add(titleWidget);
        
        // Delay-Label (VOR dem Slider)
        class_2561 delayText = class_2561.method_43470("Initial delay between reconnect attempts:");
        int delayTextWidth = field_22793.method_27525(delayText);
        // Vertical layout is anchored at a quarter of the height: delay label +10, delay widget
        // +24, attempts label +56, attempts widget +72, auto-start +96, back button +120, so each
        // label sits just above its widget.
        class_7842 delayLabelWidget = new class_7842(field_22789 / 2 - delayTextWidth / 2, field_22790 / 4 + 10, delayTextWidth, 10, delayText, field_22793);
        labelWidgets.add(delayLabelWidget);
        
        // Max attempts Label
        class_2561 attemptsText = class_2561.method_43470("Max. Attempts (-1 = unlimited):");
        int attemptsTextWidth = field_22793.method_27525(attemptsText);
        class_7842 attemptsLabelWidget = new class_7842(field_22789 / 2 - attemptsTextWidth / 2, field_22790 / 4 + 56, attemptsTextWidth, 10, attemptsText, field_22793);
        labelWidgets.add(attemptsLabelWidget);
        
        // The delay is stored in seconds, but the widget holds a fraction of a 60-second span, so
        // a 30-second delay starts the widget at 0.5.
        float initialDelaySliderValue = AhAutoReccon.getInstance().reconnectDelay / 60.0f;
        
        delaySlider = method_37063(new class_357(
            field_22789 / 2 - 100, 
            field_22790 / 4 + 24, 
            200, 
            20, 
            class_2561.method_43470("Delay: " + AhAutoReccon.getInstance().reconnectDelay + " seconds"), 
            initialDelaySliderValue
        ) {
            @Override
            protected void method_25346() {
                // Converts the fraction back by rounding up and flooring at 1, so position 0.5
                // shows 30 seconds and position 0 shows 1 second instead of 0.
                int seconds = (int)Math.ceil(this.field_22753 * 60.0);
                if (seconds < 1) seconds = 1;
                method_25355(class_2561.method_43470("Delay: " + seconds + " seconds"));
            }
            
            @Override
            protected void method_25344() {
                // Uses the same conversion as the caption, so the stored delay equals the number
                // displayed.
                int seconds = (int)Math.ceil(this.field_22753 * 60.0);
                if (seconds < 1) seconds = 1;
                AhAutoReccon.getInstance().setReconnectDelay(seconds);
            }
        });
        
        int currentMaxAttempts = AhAutoReccon.getInstance().getMaxReconnectAttempts();
        
        attemptsSlider = method_37063(new class_357(
            field_22789 / 2 - 100, 
            field_22790 / 4 + 72,
            200,
            20,
            class_2561.method_43470("Max Attempts: " + formatAttempts(currentMaxAttempts)),
            calculateSliderValue(currentMaxAttempts)
        ) {
            @Override
            protected void method_25346() {
                // Caption and stored value both come from calculateAttemptsValue, so what is shown
                // is exactly what method_25344 saves.
                int attempts = calculateAttemptsValue(this.field_22753);
                method_25355(class_2561.method_43470("Max Attempts: " + formatAttempts(attempts)));
            }
            
            @Override
            protected void method_25344() {
                int attempts = calculateAttemptsValue(this.field_22753);
                AhAutoReccon.getInstance().setMaxReconnectAttempts(attempts);
            }
        });
        
        // Auto-Start button
        boolean autoStartEnabled = AhAutoReccon.getInstance().getAutoStartReconnect();
        autoStartButton = method_37063(class_4185.method_46430(
            class_2561.method_43470("Auto-Start: " + (autoStartEnabled ? "ON" : "OFF")),
            button -> {
                // Reads the current setting rather than the captured autoStartEnabled, so each
                // click flips the latest state even after several toggles.
                boolean newState = !AhAutoReccon.getInstance().getAutoStartReconnect();
                AhAutoReccon.getInstance().setAutoStartReconnect(newState);
                button.method_25355(class_2561.method_43470("Auto-Start: " + (newState ? "ON" : "OFF")));
            }
        ).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 96, 200, 20).method_46431());
        
        // Hands the screen given to the constructor to field_22787.method_1507; nothing is saved
        // here because each widget writes its value to AhAutoReccon in its own callback.
        method_37063(class_4185.method_46430(
            class_5244.field_24334,
            button -> field_22787.method_1507(parent)
        ).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 120, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        renderBackground(context);
        
        // Labels are drawn after super.method_25394, so they paint over anything it draws.
        super.method_25394(context, mouseX, mouseY, delta);
        
        // Rendern der Labels non-interaktiv mit ihrer eigenen Rendering-Methode
        for (class_339 labelWidget : labelWidgets) {
            labelWidget.method_25394(context, mouseX, mouseY, delta);
        }
    }

    // Rendert absichtlich keinen Hintergrund
    private void renderBackground(class_332 context) {
    }

    @Override
    public void method_25393() {
        super.method_25393();
    }

    @Override
    public List<? extends class_364> method_25396() {
        // Geben Sie NIE null zurück!
        return super.method_25396();
    }
    
    /**
     * Maps a widget fraction to an attempt limit. Below 0.1 it returns -1, meaning unlimited; the
     * rest is stretched over 0 to 50 and rounded up, so 0.55 gives ceil(0.5 * 50) = 25, 0.1 gives
     * 0 and 1.0 gives 50.
     */
    private int calculateAttemptsValue(double sliderValue) {
        if (sliderValue < 0.1) {
            return -1;
        }
        
        int maxAttempts = 50;
        return (int)Math.ceil(((sliderValue - 0.1) / 0.9) * maxAttempts);
    }
    
    /**
     * Inverse of calculateAttemptsValue: any negative limit lands at 0.05, inside the unlimited
     * band, and 25 attempts gives 0.1 + 0.5 * 0.9 = 0.55.
     */
    private double calculateSliderValue(int attempts) {
        if (attempts < 0) {
            return 0.05;
        }
        
        int maxAttempts = 50;
        return 0.1 + (attempts / (double)maxAttempts) * 0.9;
    }
    
    /**
     * Shared by the initial caption and method_25346, so any negative limit reads as unlimited in
     * both.
     */
    private String formatAttempts(int attempts) {
        if (attempts < 0) {
            return "unlimited";
        } else {
            return String.valueOf(attempts);
        }
    }
}
