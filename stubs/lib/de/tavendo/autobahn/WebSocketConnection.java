// Stand-in for the Autobahn 0.5 WebSocket client (de.tavendo.autobahn), not served by Maven Central: hands on to org.java-websocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/** Callbacks arrive on the looper of the thread that connected (the main looper if it has none). */
public class WebSocketConnection {

    private volatile WebSocketClient client;

    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSocket URI " + wsUri);
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler target = new Handler(looper);
        // a WebSocketClient connects only once, so each connect() makes a new one
        WebSocketClient c = new WebSocketClient(uri) {
            private volatile boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                target.post(handler::onOpen);
            }

            @Override
            public void onMessage(final String text) {
                target.post(() -> handler.onTextMessage(text));
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                // Only three of Autobahn's close codes come out of this stub: a protocol or
                // internal error after the handshake is reported here as a lost connection, where
                // Autobahn has codes of its own for those cases.
                final int closeCode = !opened ? WebSocketHandler.CLOSE_CANNOT_CONNECT
                        : code == CloseFrame.NORMAL ? WebSocketHandler.CLOSE_NORMAL
                        : WebSocketHandler.CLOSE_CONNECTION_LOST;
                target.post(() -> handler.onClose(closeCode, reason));
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows
            }
        };
        c.setDaemon(true);
        client = c;
        c.connect();
    }

    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    public void sendTextMessage(String payload) {
        WebSocketClient c = client;
        if (c != null && c.isOpen()) {
            c.send(payload);
        }
    }

    public void disconnect() {
        WebSocketClient c = client;
        if (c != null) {
            c.close();
        }
    }
}
