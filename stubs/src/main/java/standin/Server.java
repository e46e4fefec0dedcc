// Stand-in for a game server: a TCP listener that accepts connections and holds them until it is
// closed, which also closes them.
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Server implements Closeable {
    private final ServerSocket socket = new ServerSocket();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private final Thread acceptor;

    /** Listens on the port; 0 lets the system pick one. */
    public Server(int port) throws IOException {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        acceptor = new Thread(() -> {
            try {
                while (true) {
                    connections.add(socket.accept());
                }
            } catch (IOException closed) {
                // The server is down.
            }
        }, "Stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
        try {
            // The socket stops listening, and holds no half-accepted connection, once the
            // acceptor has left accept.
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket connection : connections) {
            connection.close();
        }
    }
}
