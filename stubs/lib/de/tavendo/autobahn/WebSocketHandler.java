// Stand-in for the Autobahn 0.5 WebSocket client (de.tavendo.autobahn), not served by Maven Central: hands on to org.java-websocket.
package de.tavendo.autobahn;

/** Connection callbacks with empty defaults; the close codes are Autobahn's, not RFC 6455's. */
public class WebSocketHandler {

    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
