// Stand-in for Minecraft's client connection (class_2535): a TCP socket to host:port whose
// reader thread tells the client when the server closes it.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class class_2535 {
    private final Socket socket = new Socket();
    private volatile boolean closedByClient;

    public class_2535(String address) throws IOException {
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? 25565 : Integer.parseInt(address.substring(colon + 1));
        socket.connect(new InetSocketAddress(host, port), 5000);
        Thread reader = new Thread(() -> {
            try (InputStream in = socket.getInputStream()) {
                while (in.read() != -1) {
                    // The stand-in server sends nothing; read until it closes the connection.
                }
            } catch (IOException closed) {
                // Closed from either side.
            }
            if (!closedByClient) {
                class_310 client = class_310.method_1551();
                client.execute(() -> client.connectionLost(this));
            }
        }, "Connection reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the connection from the client's side. */
    public void method_10747(class_2561 reason) {
        closedByClient = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
