/*
 * Shows a countdown while a reconnect is pending and lets the player trigger or cancel it. The
 * constructor takes the delay in seconds; method_25393 counts calls and lowers secondsRemaining
 * every 20th one, while method_25394 rebuilds the animated title and the countdown label from
 * tickCounter and secondsRemaining on each draw. A worker thread is attached with
 * setReconnectThread; cancelReconnect raises the volatile cancelled flag and interrupts that
 * thread, and the worker polls isCancelled. Both the Reconnect Now button and method_25419 cancel
 * first, then call into AhAutoReccon.
 */
package de.zaltanex.ahAutoReccon.gui;

import de.zaltanex.ahAutoReccon.AhAutoReccon;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_7842;

/**
 * Screen shown during the reconnection countdown.
 * Displays countdown with animated dots and provides a "Reconnect Now" button.
 */
public class ReconnectingScreen extends class_437 {
    /**
     * Counts method_25393 calls and drives both the one-second countdown and the dot animation.
     */
    private int tickCounter = 0;
    private int secondsRemaining;
    private final int totalSeconds;
    private final class_310 client;
    private class_7842 reconnectingWidget;
    private class_7842 countdownWidget;
    private class_7842 escHintWidget;
    private class_4185 reconnectButton;
    private Thread reconnectThread = null;
    /**
     * Volatile because cancelReconnect writes it while the worker thread reads it through
     * isCancelled.
     */
    private volatile boolean cancelled = false;
    
    public ReconnectingScreen(int seconds) {
        super(class_2561.method_43470("Reconnecting"));
        this.secondsRemaining = seconds;
        this.totalSeconds = seconds;
        this.client = class_310.method_1551();
    }
    
    public void setReconnectThread(Thread thread) {
        this.reconnectThread = thread;
    }
    
    /**
     * The flag is set before the interrupt: an interrupted sleep ends the worker, and a worker
     * already past its sleep still sees the flag at its next isCancelled check. With no thread
     * attached, only the flag is set.
     */
    public void cancelReconnect() {
        this.cancelled = true;
        if (reconnectThread != null && reconnectThread.isAlive()) {
            reconnectThread.interrupt();
        }
    }
    
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        
        class_2561 reconnectText = class_2561.method_43470("Reconnecting...")
            .method_10862(class_2583.field_24360.method_10982(true).method_10977(class_124.field_1068));
        int reconnectTextWidth = field_22793.method_27525(reconnectText);
        // Built here so the null check in method_25394 passes; method_25394 replaces it on every
        // draw.
        this.reconnectingWidget = new class_7842(
            field_22789 / 2 - reconnectTextWidth / 2, 
            field_22790 / 2 - 50, 
            reconnectTextWidth, 
            20, 
            reconnectText, 
            field_22793
        );
        
        class_2561 countdownText = class_2561.method_43470(secondsRemaining + "s")
            .method_10862(class_2583.field_24360.method_10977(class_124.field_1065));
        int countdownTextWidth = field_22793.method_27525(countdownText);
        this.countdownWidget = new class_7842(
            field_22789 / 2 - countdownTextWidth / 2,
            field_22790 / 2 - 20,
            countdownTextWidth,
            20,
            countdownText,
            field_22793
        );
        
        // Registered with method_37063, unlike the three text widgets, which are kept in fields
        // and drawn by hand.
        this.reconnectButton = method_37063(class_4185.method_46430(
            class_2561.method_43470("Reconnect Now"),
            button -> {
                // Cancels first so the worker thread's delayed reconnect cannot fire in addition
                // to this immediate one.
                cancelReconnect();
                AhAutoReccon.getInstance().manualReconnect();
            }
        ).method_46434(
            field_22789 / 2 - 100,
            field_22790 / 2 + 20,
            200,
            20
        ).method_46431());
        
        class_2561 escHintText = class_2561.method_43470("ESC to cancel")
            .method_10862(class_2583.field_24360.method_10977(class_124.field_1080));
        int escHintTextWidth = field_22793.method_27525(escHintText);
        // The hint text never changes, so unlike the other two labels it is built once here and
        // reused on every draw.
        this.escHintWidget = new class_7842(
            field_22789 / 2 - escHintTextWidth / 2,
            field_22790 - 30,
            escHintTextWidth,
            20,
            escHintText,
            field_22793
        );
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_52752(context);
        
        super.method_25394(context, mouseX, mouseY, delta);
        
        // Skips drawing the labels until method_25426 has created them.
        if (reconnectingWidget != null && countdownWidget != null && escHintWidget != null) {
            // The dot count steps every 10 calls of method_25393 and wraps after three:
            // tickCounter 25 gives 2 dots, and 40 gives 0.
            int dotsCount = (tickCounter / 10) % 4;
            String dots = ".".repeat(dotsCount);
            
            class_2561 reconnectText = class_2561.method_43470("Reconnecting" + dots)
                .method_10862(class_2583.field_24360.method_10982(true).method_10977(class_124.field_1068));
            int reconnectTextWidth = field_22793.method_27525(reconnectText);
            
            // Rebuilt on each draw because the text width changes with the dots and digits, and
            // the centred x depends on that width.
            this.reconnectingWidget = new class_7842(
                field_22789 / 2 - reconnectTextWidth / 2, 
                field_22790 / 2 - 50, 
                reconnectTextWidth, 
                20, 
                reconnectText, 
                field_22793
            );
            
            class_2561 countdownText = class_2561.method_43470(secondsRemaining + "s")
                .method_10862(class_2583.field_24360.method_10977(class_124.field_1065));
            int countdownTextWidth = field_22793.method_27525(countdownText);
            this.countdownWidget = new class_7842(
                field_22789 / 2 - countdownTextWidth / 2,
                field_22790 / 2 - 20,
                countdownTextWidth,
                20,
                countdownText,
                field_22793
            );
            
            reconnectingWidget.method_25394(context, mouseX, mouseY, delta);
            countdownWidget.method_25394(context, mouseX, mouseY, delta);
            escHintWidget.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        tickCounter++;
        
        // Every 20th call takes one second off, clamped at 0; a 3-second screen reaches 0 after 60
        // calls and stays there.
        if (tickCounter % 20 == 0) {
            secondsRemaining--;
            if (secondsRemaining < 0) {
                secondsRemaining = 0;
            }
        }
    }

    @Override
    public boolean method_25422() {
        return true;
    }
    
    @Override
    public void method_25419() {
        // Cancels the local worker, stops the mod's reconnect, then opens a new class_500 over a
        // new class_442, the same destination the disconnected-screen mixin uses when cancelling.
        cancelReconnect();
        AhAutoReccon.getInstance().stopReconnect();
        client.method_1507(new class_500(
            new class_442()
        ));
    }
}
