/*
 * Adds a small reconnect button next to the disconnect button of class_433 once its init has
 * finished. Clicking it starts reconnect mode in AhAutoReccon, closes the current connection,
 * shows a ReconnectingScreen and starts a worker thread. The worker sleeps through the delay and
 * then schedules manualReconnect back through client.execute. The worker and the screen share the
 * screen's cancelled flag and thread reference, so ESC or Reconnect Now can stop the pending
 * attempt.
 */
package de.zaltanex.ahAutoReccon.mixin;

import de.zaltanex.ahAutoReccon.AhAutoReccon;
import de.zaltanex.ahAutoReccon.gui.ReconnectingScreen;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {
    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Runs at the tail of init, after the menu's own buttons exist, so findDisconnectButton can
     * see them.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void addReconnectButton(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // No button is added unless both method_1558 and method_1562 return a value; the click
        // handler reads method_1558 again later.
        if (client.method_1558() == null || client.method_1562() == null) {
            return;
        }

        class_4185 disconnectButton = findDisconnectButton();
        
        if (disconnectButton == null) {
            return;
        }

        createReconnectButton(disconnectButton, client);
    }

    /**
     * Matches by lowercased caption, so it works only while the caption contains one of the two
     * substrings. The first match in method_25396 order wins, and null means no reconnect button
     * is added.
     */
    private class_4185 findDisconnectButton() {
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4185 btn) {
                class_2561 message = btn.method_25369();
                String text = message.getString().toLowerCase();
                if (text.contains("disconnect") || text.contains("trennen")) {
                    return btn;
                }
            }
        }
        return null;
    }

    private void createReconnectButton(class_4185 disconnectButton, class_310 client) {
        int size = 20;
        int padding = 4;
        
        // Places a 20x20 button 4 pixels right of the disconnect button, on the same row; a
        // disconnect button at x 100 with width 200 puts it at x 304.
        int x = disconnectButton.method_46426() + disconnectButton.method_25368() + padding;
        int y = disconnectButton.method_46427();
        
        class_4185 reconnectButton = class_4185.method_46430(
                class_2561.method_43470("🔃"),
                button -> {
                    handleReconnectClick(client);
                }
        )
        .method_46434(x, y, size, size)
        .method_46431();
        
        this.method_37063(reconnectButton);
    }

    private void handleReconnectClick(class_310 client) {
        // Read again at click time; if it is null by then, the click does nothing.
        class_642 serverInfo = client.method_1558();
        if (serverInfo != null) {
            // Start reconnect mode in the mod instance
            AhAutoReccon.getInstance().startReconnect(serverInfo);
            
            // Check if server resource packs are enabled
            boolean hasResourcePacks = !client.method_1520().method_29210().stream()
                    .filter(id -> id.contains("server"))
                    .collect(java.util.stream.Collectors.toList())
                    .isEmpty();
            
            // Initial delay in seconds, longer when server resource packs are enabled
            int initialDelay = hasResourcePacks ? 10 : 3;
            
            // Store reference to final variables for lambda
            final int finalDelay = initialDelay;
            // A pack id containing "server" raises the first wait from 3 to 10 seconds and adds a
            // further 1.5 seconds later, so the worker waits 11.5 seconds in total instead of 3.
            final boolean finalHasResourcePacks = hasResourcePacks;
            
            // Open reconnecting screen on main thread
            client.execute(() -> {
                ReconnectingScreen reconnectingScreen = 
                    new ReconnectingScreen(finalDelay);
                
                // Close the connection to the current server
                if (client.method_1562() != null) {
                    // Closes the current connection with the shown reason before the new screen is
                    // set.
                    client.method_1562().method_48296().method_10747(class_2561.method_43470("Reconnecting..."));
                }
                
                client.method_18096(reconnectingScreen, false);
                
                // Start reconnection thread
                Thread reconnectThread = new Thread(() -> {
                    // The worker checks isCancelled after each sleep, and an interrupt from
                    // cancelReconnect ends a sleep through the catch below, so a cancel at any
                    // point stops the attempt.
                    try {
                        // Wait for initial delay
                        Thread.sleep(finalDelay * 1000L);
                        
                        // Check if cancelled
                        if (reconnectingScreen.isCancelled()) {
                            return;
                        }
                        
                        // If resource packs loaded, add extra wait
                        if (finalHasResourcePacks) {
                            Thread.sleep(1500);
                            
                            // Check again if cancelled
                            if (reconnectingScreen.isCancelled()) {
                                return;
                            }
                        }
                        
                        // Execute reconnect on main thread
                        client.execute(() -> {
                            // Checked once more on the client side because a cancel can arrive
                            // between scheduling and running this task.
                            if (!reconnectingScreen.isCancelled()) {
                                AhAutoReccon.getInstance().manualReconnect();
                            }
                        });
                        
                    } catch (InterruptedException e) {
                        // Interrupted by cancellation
                    }
                });
                
                // Attached before start so cancelReconnect can interrupt the worker from its first
                // sleep onward.
                reconnectingScreen.setReconnectThread(reconnectThread);
                reconnectThread.start();
            });
        }
    }
}
