package de.zaltanex.ahAutoReccon.gui;

import de.zaltanex.ahAutoReccon.AhAutoReccon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_7842;

/**
 * Edits live AhAutoReccon state. The delay applies as the slider moves and auto-start on each
 * click. Max attempts apply only on Save, and Cancel undoes neither of the others.
 */
public class ReconnectSettingsScreen extends class_437 {
    private final class_437 parent;
    private class_357 delaySlider;
    private class_342 attemptsField;
    private class_4185 autoStartButton;
    /**
     * These labels are never passed to method_37063. They are drawn by hand in method_25394 and
     * cleared on every re-init so they do not pile up.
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
        class_7842 titleLabel = new class_7842(0, 20, this.field_22789, 20, 
                class_2561.method_43470("AH Auto-Reconnect Settings")
                        .method_10862(class_2583.field_24360.method_10982(true).method_10977(class_124.field_1068)),
                this.field_22793);
        titleLabel.method_48597(); // Aktiviere die Zentrierung des Titels
        labelWidgets.add(titleLabel);
        
        // Delay-Label (VOR dem Slider)
        class_7842 delayLabel = new class_7842(this.field_22789 / 2 - 150, this.field_22790 / 4 + 10, 300, 10, 
                class_2561.method_43470("delay between the Reconnect-Attempts:"), this.field_22793);
        labelWidgets.add(delayLabel);
        
        // Max attempts Label
        class_7842 attemptsLabel = new class_7842(this.field_22789 / 2 - 150, this.field_22790 / 4 + 56, 300, 10, 
                class_2561.method_43470("Max. Attempts (-1 = unlimited):"), this.field_22793);
        labelWidgets.add(attemptsLabel);
        
        // Delay slider with initial value (in minutes)
        float initialValue = AhAutoReccon.getInstance().reconnectDelay / 60.0F;
        delaySlider = this.method_37063(new class_357(this.field_22789 / 2 - 100, this.field_22790 / 4 + 24, 200, 20, 
                class_2561.method_43470("Delay: " + AhAutoReccon.getInstance().reconnectDelay + " seconds"), initialValue) {
            @Override
            protected void method_25346() {
                // Rounds up with a floor of 1: 0.5 gives 30 seconds, and 0 gives 1 second.
                int seconds = (int) Math.ceil(this.field_22753 * 60.0);
                if (seconds < 1) seconds = 1;
                this.method_25355(class_2561.method_43470("Delay: " + seconds + " seconds"));
            }
            
            @Override
            protected void method_25344() {
                int seconds = (int) Math.ceil(this.field_22753 * 60.0);
                if (seconds < 1) seconds = 1;
                AhAutoReccon.getInstance().setReconnectDelay(seconds);
            }
        });
        
        // Max attempts text field
        this.attemptsField = new class_342(this.field_22793, this.field_22789 / 2 - 100, this.field_22790 / 4 + 72, 
                200, 20, class_2561.method_43470("Max. Attempts"));
        this.attemptsField.method_1852(String.valueOf(AhAutoReccon.getInstance().getMaxReconnectAttempts()));
        // The field accepts at most 10 characters.
        this.attemptsField.method_1880(10);
        this.method_37063(attemptsField);
        
        // Auto-Start button
        boolean autoStartEnabled = AhAutoReccon.getInstance().getAutoStartReconnect();
        this.autoStartButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Auto-Start: " + (autoStartEnabled ? "ON" : "OFF")), 
                button -> {
                    boolean newState = !AhAutoReccon.getInstance().getAutoStartReconnect();
                    AhAutoReccon.getInstance().setAutoStartReconnect(newState);
                    button.method_25355(class_2561.method_43470("Auto-Start: " + (newState ? "ON" : "OFF")));
                })
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 / 4 + 96, 200, 20)
                .method_46431());
        
        // Save button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> {
            try {
                // Non-integer text only logs an error and keeps the previous limit. The screen
                // still closes.
                int attempts = Integer.parseInt(this.attemptsField.method_1882());
                AhAutoReccon.getInstance().setMaxReconnectAttempts(attempts);
            } catch (NumberFormatException e) {
                AhAutoReccon.LOGGER.error("Invalid value for Max. Attempts");
            }
            
            this.field_22787.method_1507(parent);
        }).method_46434(this.field_22789 / 2 - 100, this.field_22790 / 4 + 120, 200, 20).method_46431());
        
        // Cancel button
        this.method_37063(class_4185.method_46430(class_5244.field_24335, button -> {
            this.field_22787.method_1507(parent);
        }).method_46434(this.field_22789 / 2 - 100, this.field_22790 / 4 + 144, 200, 20).method_46431());
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Calls the private no-op below, not an inherited background method.
        this.renderBackground(context);
        
        super.method_25394(context, mouseX, mouseY, delta);
        
        // Rendern der Labels non-interaktiv mit ihrer eigenen Rendering-Methode
        for (class_339 label : labelWidgets) {
            label.method_25394(context, mouseX, mouseY, delta);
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
}
