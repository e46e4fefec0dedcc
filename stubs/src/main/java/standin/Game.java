// Stand-in for Minecraft's launcher and its keyboard and mouse: starts the client with the mods'
// client entrypoints, ticks it 20 times a second and takes typed commands, one a line.
package standin;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_642;

public final class Game {
    private static Server server;

    private Game() {
    }

    /** Calls each client entrypoint, then shows the title screen. */
    public static class_310 start() throws Exception {
        class_310 client = class_310.method_1551();
        for (ClientModInitializer mod : Loader.entrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        client.method_1507(new class_442());
        return client;
    }

    public static void main(String[] args) throws Exception {
        class_310 client = start();
        Thread clientThread = new Thread(() -> {
            while (true) {
                client.tick();
                try {
                    // Sleeps a fixed 50 ms after each tick, so any time a tick takes pushes the
                    // rate below 20 a second; Minecraft instead runs extra ticks to catch up.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Client thread");
        clientThread.setDaemon(true);
        clientThread.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            if (words[0].equals("wait")) {
                Thread.sleep((long) (Double.parseDouble(argument) * 1000));
                continue;
            }
            CompletableFuture<Void> done = new CompletableFuture<>();
            client.execute(() -> {
                try {
                    command(client, words[0], argument);
                } catch (Exception e) {
                    System.out.println("> " + e);
                }
                done.complete(null);
            });
            done.join();
        }
        System.exit(0);
    }

    private static void command(class_310 client, String command, String argument) throws Exception {
        switch (command) {
            case "server" -> {
                if (argument.startsWith("up ")) {
                    server = new Server(Integer.parseInt(argument.substring(3)));
                } else if (server != null) {
                    server.close();
                }
            }
            case "connect" -> {
                class_500 serverList = new class_500(new class_442());
                client.method_1507(serverList);
                serverList.connect(new class_642(argument));
            }
            case "screen" -> System.out.println("> " + show(client.field_1755));
            case "click" -> click(client.field_1755, argument);
            case "slide" -> {
                int space = argument.lastIndexOf(' ');
                slide(client.field_1755, argument.substring(0, space), Double.parseDouble(argument.substring(space + 1)));
            }
            case "esc" -> esc(client);
            case "pause" -> client.method_1507(new class_433(true));
            case "modmenu" -> {
                for (ModMenuApi api : Loader.entrypoints("modmenu", ModMenuApi.class)) {
                    client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
                }
            }
            case "pack" -> client.method_1520().method_29210().add(argument);
            case "title" -> client.method_1507(new class_442());
            default -> System.out.println("> unknown command: " + command);
        }
    }

    /** The screen's class, the labels of its widgets and the text it draws. */
    public static String show(class_437 screen) {
        if (screen == null) {
            return "no screen (in game)";
        }
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0);
        List<String> widgets = new ArrayList<>();
        for (class_339 widget : screen.selectables()) {
            widgets.add(widget.method_25369().getString());
        }
        return screen.getClass().getSimpleName() + " widgets " + widgets + " text " + context.texts;
    }

    /** Presses the first button whose label contains the text. */
    public static void click(class_437 screen, String label) {
        widget(screen, class_4185.class, label).press();
    }

    /** Moves the first slider whose label contains the text to the value. */
    public static void slide(class_437 screen, String label, double value) {
        widget(screen, class_357.class, label).slide(value);
    }

    /** The ESC key: closes the screen if it allows that. */
    public static void esc(class_310 client) {
        // With no screen open, ESC does nothing here, whereas Minecraft's ESC key then opens the
        // pause menu.
        if (client.field_1755 != null && client.field_1755.method_25422()) {
            client.field_1755.method_25419();
        }
    }

    /** The first widget of the type whose label contains the text. */
    public static <T extends class_339> T widget(class_437 screen, Class<T> type, String label) {
        for (class_364 child : screen.method_25396()) {
            if (type.isInstance(child) && type.cast(child).method_25369().getString().contains(label)) {
                return type.cast(child);
            }
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " labelled " + label);
    }
}
