/*
 * Serves the open book to the reader web view over HTTP, bound to loopback only. The constructor
 * registers three routes: the reader assets, the injected epubReadingSystem script, and a
 * catch-all that hands the request, with this server, to ResourceServer.serve. That call can reach
 * the package, session, archive lock and stream list through the server. start() must follow
 * construction before anything is served; stop() closes the socket, the server and any streams
 * still listed. The port is chosen once in static initialization and shared by every instance.
 */
package app.reader3;

import android.content.Context;

import app.reader.http.ResourceServer;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import reader.bridge.ReaderSession;

/**
 * The reader's HTTP server on 127.0.0.1:port, for the open book. It serves the reader pages
 * from the assets under /pubreader-html/, the epubReadingSystem script that the book pages load
 * at /N/readium_epubReadingSystem_inject.js, and every other path from the book through
 * ResourceServer.serve.
 */
public final class LocalServer {
    /** The port, picked once per process among the free ones; every reader URL is built on it. */
    public static int port;

    /** Content types by lowercase file extension. */
    public static final Hashtable contentTypes = new Hashtable();

    /**
     * Kept as the application context, so the server holds no reference to the calling activity.
     */
    public final Context context;
    public final org.readium.sdk.android.Package bookPackage;
    public final ReaderSession sessionHolder;
    /** Guards every read of the book archive. */
    public final Object lock = new Object();
    /** Streams handed to responses, closed by stop(). */
    public final List openStreams = Collections.synchronizedList(new ArrayList());
    public final AsyncHttpServer server = new AsyncHttpServer();
    public AsyncServerSocket socket;

    static {
        contentTypes.put("html", "text/html");
        contentTypes.put("htm", "text/html");
        contentTypes.put("xhtml", "application/xhtml+xml");
        contentTypes.put("xml", "application/xml");
        contentTypes.put("opf", "application/oebps-package+xml");
        contentTypes.put("ncx", "application/x-dtbncx+xml");
        contentTypes.put("css", "text/css");
        contentTypes.put("js", "application/javascript");
        contentTypes.put("json", "application/json");
        contentTypes.put("txt", "text/plain");
        contentTypes.put("png", "image/png");
        contentTypes.put("jpg", "image/jpeg");
        contentTypes.put("jpeg", "image/jpeg");
        contentTypes.put("gif", "image/gif");
        contentTypes.put("svg", "image/svg+xml");
        contentTypes.put("webp", "image/webp");
        contentTypes.put("mp3", "audio/mpeg");
        contentTypes.put("m4a", "audio/mp4");
        contentTypes.put("ogg", "audio/ogg");
        contentTypes.put("wav", "audio/wav");
        contentTypes.put("mp4", "video/mp4");
        contentTypes.put("m4v", "video/mp4");
        contentTypes.put("webm", "video/webm");
        contentTypes.put("mov", "video/quicktime");
        contentTypes.put("ttf", "font/ttf");
        contentTypes.put("otf", "font/otf");
        contentTypes.put("woff", "font/woff");
        contentTypes.put("woff2", "font/woff2");
        contentTypes.put("pdf", "application/pdf");

        // Binding port 0 lets the system pick a free port; the probe socket is closed at once so
        // that start() can bind the same number.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        } catch (IOException e) {
            // Throwing here fails class initialization, so no LocalServer can be created in this
            // process.
            throw new IllegalStateException("No free port on 127.0.0.1", e);
        }
    }

    public LocalServer(Context context, org.readium.sdk.android.Package bookPackage, ReaderSession session) {
        this.context = context.getApplicationContext();
        this.bookPackage = bookPackage;
        this.sessionHolder = session;
        server.directory(this.context, "/pubreader-html/.*?", "pubreader-html/");
        // The leading digits of the path are not read: every number gets the same
        // ReaderSession.baseScript.
        server.get("/\\d+/readium_epubReadingSystem_inject\\.js", (request, response) -> {
            response.setContentType("application/javascript");
            response.send(ReaderSession.baseScript);
        });
        server.get(".*", (request, response) -> ResourceServer.serve(this, request, response));
    }

    /** Listens on 127.0.0.1 only. */
    public void start() throws UnknownHostException {
        // The socket is kept so that stop() can shut this listener.
        socket = AsyncServer.getDefault().listen(InetAddress.getByName("127.0.0.1"), port, server.getListenCallback());
    }

    public void stop() {
        // The null check lets stop() run before start() or more than once.
        if (socket != null) {
            socket.stop();
            socket = null;
        }
        server.stop();
        // Iterating a synchronized list needs its lock held by hand, so streams added by responses
        // meanwhile wait until the loop ends.
        synchronized (openStreams) {
            for (Object stream : openStreams) {
                try {
                    ((Closeable) stream).close();
                } catch (IOException e) {
                    // A failing close is only logged, so the remaining streams are still closed.
                    e.printStackTrace();
                }
            }
            // Cleared so a later stop() does not close the same streams again.
            openStreams.clear();
        }
    }
}
