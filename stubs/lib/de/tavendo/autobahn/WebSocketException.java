// Stand-in for the Autobahn 0.5 WebSocket client (de.tavendo.autobahn), not served by Maven Central: hands on to org.java-websocket.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
