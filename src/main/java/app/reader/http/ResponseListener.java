/*
 * Callback for one HttpSession whose error behavior depends on kind, and which also reads the
 * incoming request line by line. For kind 0, onError resumes the connection, then fails the
 * session on an exception or marks it finished and proceeds; other kinds pass the error to the
 * session. onLine stores the first line as the request line and adds each later line as a header
 * until a bare "\r" line. It then builds the request, picks a handler and lets it write the
 * response.
 */
package app.reader.http;

import app.callbacks.ErrorListener;
import app.http.LinkedListMultiMap;
import app.http.Protocol;
import app.reader3.ReaderMediaHandler;
import app.util3.AccountPrefs;
import net.dortavo.HttpRequest;
import net.dortavo.ResponseHandler;

public final class ResponseListener implements ErrorListener, ResponseHandler {
    public final int kind;
    public final HttpSession session;

    public ResponseListener(HttpSession httpSession, int i) {
        this.kind = i;
        this.session = httpSession;
    }

    @Override // app.callbacks.ErrorListener
    public void onError(Exception exc) {
        HttpSession httpSession;
        switch (this.kind) {
            case 0:
                httpSession = this.session;
                httpSession.connection.resume();
                // A null exception means success, not failure.
                if (exc != null) {
                    httpSession.fail(exc);
                    return;
                } else {
                    httpSession.finished = true;
                    httpSession.proceed();
                    return;
                }
            default:
                httpSession = this.session;
                httpSession.onError(exc);
                return;
        }
    }

    @Override // net.dortavo.ResponseHandler
    public void onLine(String str) {
        HttpSession httpSession = this.session;
        try {
            // A first line without "HTTP/" is still stored, but the connection's data callback is
            // cleared.
            if (httpSession.requestLine == null) {
                httpSession.requestLine = str;
                if (str.contains("HTTP/")) {
                    return;
                }
                System.out.println("not http!");
                httpSession.connection.dataCallback = null;
                return;
            }
            // Lines still carry their trailing "\r", so the blank line that ends the headers
            // arrives as exactly "\r".
            if (!"\r".equals(str)) {
                httpSession.headers.p(str);
                return;
            }
            // An empty line ends the request headers
            HttpRequest request = AccountPrefs.buildRequest(httpSession.connection, Protocol.HTTP_1_1, httpSession.headers);
            // When no handler matches the headers, a new ReaderMediaHandler is the fallback.
            if ((httpSession.handler = AccountPrefs.findHandler(httpSession.headers)) == null) {
                com.google.gson.internal.f_2 headers = httpSession.headers;
                httpSession.starter.server.getClass();
                Object instance = ReaderMediaHandler.instance;
                ((LinkedListMultiMap) headers.h).get("Content-Type".toLowerCase());
                httpSession.handler = new ReaderMediaHandler();
            }
            // The handler writes into session.output before the session proceeds. Any exception
            // here, including one from the handler, goes to session.onError.
            httpSession.handler.handleResponse(request, httpSession.output);
            httpSession.proceed();
        } catch (Exception e2) {
            httpSession.onError(e2);
        }
    }
}
