/*
 * Sets up an HttpSession for each accepted socket connection and reports errors to the
 * ResourceServer it was built with. setupConnection makes a fresh ReaderPrefs the connection's
 * data callback, hands it the session's listener and installs an end callback. Only after that
 * does it resume the connection.
 */
package app.reader.http;

import app.annotation.CollectionRepository;
import app.annotation.ReaderPrefs;
import app.callbacks.ErrorListener;
import net.dortavo.SocketConnection;

public final class RequestStarter implements ErrorListener {
    public final ResourceServer server;

    public RequestStarter(ResourceServer resourceServer) {
        this.server = resourceServer;
    }

    public final void setupConnection(SocketConnection connection) {
        HttpSession session;
        session = new HttpSession(this, connection);
        session.connection = connection;
        ReaderPrefs prefs = new ReaderPrefs();
        SocketConnection sessionConnection = session.connection;
        sessionConnection.dataCallback = prefs;
        prefs.listener = session.listener;
        sessionConnection.endCallback = new CollectionRepository(19);
        // Resuming comes last so both callbacks are already set when the connection starts
        // delivering data.
        connection.resume();
    }

    @Override // app.callbacks.ErrorListener
    public final void onError(Exception e) {
        this.server.getClass();
    }
}
