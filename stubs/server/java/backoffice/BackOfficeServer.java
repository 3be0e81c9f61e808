/*
 * Stand-in for the app's back-office server, written for the tests and the start command. It
 * answers the REST API of fr.pelnodex.pubreader.data.net.api.WebService (RestApi, PublicAPi,
 * DownloadCounterApi) and the raw DELETE requests the sync sends, from its own data: nothing is
 * canned. It listens on 127.0.0.1 only.
 *
 * Start: new BackOfficeServer(dataFolder, port).start() (port 0 = any free port, see getPort()),
 * or java backoffice.BackOfficeServer <data folder> <port>. The app's endpoint is getBaseUrl()
 * ("http://127.0.0.1:<port>/api/1.9"); every path is also answered without the "/api/<version>"
 * prefix.
 *
 * Data folder:
 *   users.json         {"crypto_key": "...",           (optional; a random key otherwise)
 *                       "users": [{"id": "42", "login": "alice", "password": "secret",
 *                                  "email": "alice@example.org",
 *                                  "access_token": "...", "access_token_expire_date": <epoch ms>,
 *                                  "tickets": ["sso-ticket"],   (for PublicAPi.token)
 *                                  "details": {"profile": "teacher", "rne": "...", ...},
 *                                                   (copied as they are into the user answer)
 *                                  "books": [{"id": "9782000000001", "number_downloads": 0,
 *                                             "number_downloads_limit": 3,
 *                                             "expired_at": "2030-12-31T00:00:00GMT"}]}]}
 *   books/<id>/        one folder per book: <name>.epub (its url_download), cover.jpg,
 *                      search-1.db, thumbnails.zip, and an optional book.json
 *                      {"title", "public", "mode_offline", "metadatas", "ean_source",
 *                       "url_local_cache", "created_at", "unique"}.
 * Annotations, slideshows, slides, download counts, access tokens and password requests live in
 * memory; the files are never written.
 *
 * Authorization (ApiClient.basicAuth / accessTokenAuth): "Basic " + Base64 (URL-safe or not) of
 * "login:password" or "login:ACCESSTOKEN::token"; when the app encrypts with the key of
 * GET /crypto-key, each half is Base64 of AES/CBC/PKCS5 text (AccountPrefs.encryptAes).
 *
 * Endpoints (after the prefix; JSON bodies are the app's gson output, keys in snake case):
 *   GET    /crypto-key                                   "key"                        no auth
 *   GET    /tokens/{ticket}[?book=id or ean_source]      {login, password, access_token,
 *                                                         access_token_expire_date}   no auth
 *   POST   /password/forgotten        form email=b64     200 empty, 404 unknown       no auth
 *   GET    /books/{id}/{file}                            the file                     no auth
 *   GET    /users/me?context=android                     user with "books"
 *   POST   /download-counter          {counter, books}   {"<id>": {"status": bool}}
 *   GET    /epubs/{e}/modification-date                  "<epoch ms>"
 *   GET    /epubs/{e}/annotations                        {"annotations": [...]}
 *   POST   /epubs/{e}/annotations     multipart annotation (+ file) or JSON   the annotation
 *   PUT    /epubs/{e}/annotations/{id}        JSON      the annotation
 *   DELETE /epubs/{e}/annotations/{id}        JSON      the annotation, marked deleted
 *   GET    /annotations/{id}/audio                       the audio (audio/mp4)
 *   PUT    /annotations/{id}/audio    multipart file or raw bytes   "<audio uri>"
 *   GET    /epubs/{e}/slideshows                         {"slideshows": [...]}
 *   POST   /epubs/{e}/slideshows      JSON               the slideshow
 *   PUT    /epubs/{e}/slideshows/{s}  JSON               the slideshow
 *   DELETE /epubs/{e}/slideshows/{s}  JSON               the slideshow, marked deleted with its slides
 *   PUT    /epubs/{e}/slideshows/{s}/order  {modification_date, order: [name|id]}  {"slides": [...]}
 *   GET    /epubs/{e}/slideshows/{s}/slides              {"slides": [...]}
 *   POST   /epubs/{e}/slideshows/{s}/slides  JSON        the slide
 *   PUT    /epubs/{e}/slideshows/{s}/slides/{x}  JSON    the slide
 *   DELETE /epubs/{e}/slideshows/{s}/slides/{x}  JSON    the slide, marked deleted with its annotations
 *   GET    /epubs/{e}/slideshows/{s}/annotations         {"slides": [{"id", "annotations": [...]}]}
 *   POST   /epubs/{e}/slideshows/{s}/slides/{x}/annotations  JSON   the annotation
 *   DELETE /epubs/{e}/slideshows/{s}/slides/{x}/annotations/{id}  JSON  the annotation, marked deleted
 * Created objects get a server "id", a "modification_date" when they carry none, "uri" for
 * annotations and "audio_uri" when audio was sent. Items are looked up by owner and id.
 */
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackOfficeServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final DataStore store;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final List<String> requests = new ArrayList<>();

    public BackOfficeServer(File dataFolder, int port) throws IOException {
        this.store = new DataStore(dataFolder);
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java backoffice.BackOfficeServer <data folder> <port>");
            System.exit(2);
        }
        BackOfficeServer server = new BackOfficeServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("back-office stand-in listening on " + server.getBaseUrl());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The endpoint to give the app. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + DataStore.API_PREFIX;
    }

    /** The key served by GET /crypto-key. */
    public String getCryptoKey() {
        return store.cryptoKey;
    }

    /** The addresses sent to POST /password/forgotten, in order. */
    public List<String> getForgottenPasswordRequests() {
        return store.forgottenPasswordRequests();
    }

    /** The requests received so far, in order, as "METHOD /path" (without the "/api/<version>" prefix). */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- dispatch

    /** One request: method, decoded path segments, query, body and the prefix the client used. */
    private static final class Call {
        HttpExchange exchange;
        String method;
        String prefix = "";
        List<String> path = new ArrayList<>();
        Map<String, String> query = new LinkedHashMap<>();
        byte[] body;
        DataStore.User user;

        String seg(int index) {
            return path.get(index);
        }

        boolean is(String method, String... pattern) {
            if (!this.method.equals(method) || path.size() != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call();
            call.exchange = exchange;
            call.method = exchange.getRequestMethod();
            try (InputStream in = exchange.getRequestBody()) {
                call.body = in.readAllBytes();
            }
            List<String> raw = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getRawPath().split("/")));
            raw.removeIf(String::isEmpty);
            if (raw.size() >= 2 && raw.get(0).equals("api")) {
                call.prefix = "/api/" + raw.get(1);
                raw = raw.subList(2, raw.size());
            }
            for (String segment : raw) {
                call.path.add(decode(segment));
            }
            synchronized (requests) {
                requests.add(call.method + " /" + String.join("/", call.path));
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                call.query.putAll(form(rawQuery));
            }
            route(call);
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            sendJson(exchange, 400, error(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(Call c) throws Exception {
        HttpExchange x = c.exchange;
        // ---- without authorization
        if (c.is("GET", "crypto-key")) {
            sendJson(x, 200, new JsonPrimitive(store.cryptoKey));
            return;
        }
        if (c.is("GET", "tokens", "*")) {
            token(c);
            return;
        }
        if (c.is("POST", "password", "forgotten")) {
            String email = form(new String(c.body, StandardCharsets.UTF_8)).get("email");
            if (email == null) {
                throw new IllegalArgumentException("missing email");
            }
            boolean known = store.requestPasswordReset(new String(DataStore.base64(email), StandardCharsets.UTF_8).trim());
            sendEmpty(x, known ? 200 : 404);
            return;
        }
        if (c.is("GET", "books", "*", "*")) {
            File file = store.bookFile(c.seg(1), c.seg(2));
            if (file == null) {
                sendJson(x, 404, error("no such file"));
            } else {
                sendBytes(x, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
            return;
        }
        // ---- the signed-in user
        c.user = authenticate(x.getRequestHeaders().getFirst("Authorization"));
        if (c.user == null) {
            sendJson(x, 401, error("unauthorized"));
            return;
        }
        String baseUrl = "http://" + x.getRequestHeaders().getFirst("Host") + c.prefix;
        if (c.is("GET", "users", "me")) {
            sendJson(x, 200, store.userJson(c.user, baseUrl));
        } else if (c.is("POST", "download-counter")) {
            JsonObject body = jsonBody(c);
            if (!body.has("counter") || !body.has("books")) {
                throw new IllegalArgumentException("counter and books are expected");
            }
            List<String> ids = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("books")) {
                ids.add(id.getAsString());
            }
            sendJson(x, 200, store.countDownloads(c.user, body.get("counter").getAsInt(), ids));
        } else if (c.is("GET", "epubs", "*", "modification-date")) {
            sendJson(x, 200, new JsonPrimitive(String.valueOf(store.lastModification(c.user, c.seg(1)))));
        } else if (c.path.size() == 3 && c.seg(0).equals("annotations") && c.seg(2).equals("audio")) {
            audio(c);
        } else if (c.path.size() >= 3 && c.seg(0).equals("epubs")) {
            epub(c);
        } else {
            sendJson(x, 404, error("no route for " + c.method + " /" + String.join("/", c.path)));
        }
    }

    /** Routes under /epubs/{e}/: annotations, slideshows, slides and slide annotations. */
    private void epub(Call c) throws IOException {
        HttpExchange x = c.exchange;
        DataStore.User u = c.user;
        String e = c.seg(1);
        JsonObject answer;
        if (c.is("GET", "epubs", "*", "annotations")) {
            answer = wrap("annotations", store.list(u, DataStore.Kind.ANNOTATION, e, null));
        } else if (c.is("POST", "epubs", "*", "annotations")) {
            answer = createAnnotation(c, e);
        } else if (c.is("PUT", "epubs", "*", "annotations", "*")) {
            answer = store.update(u, DataStore.Kind.ANNOTATION, c.seg(3), jsonBody(c));
        } else if (c.is("DELETE", "epubs", "*", "annotations", "*")) {
            answer = store.delete(u, DataStore.Kind.ANNOTATION, c.seg(3), latin1JsonBody(c));
        } else if (c.is("GET", "epubs", "*", "slideshows")) {
            answer = wrap("slideshows", store.list(u, DataStore.Kind.SLIDESHOW, e, null));
        } else if (c.is("POST", "epubs", "*", "slideshows")) {
            answer = store.create(u, DataStore.Kind.SLIDESHOW, e, null, jsonBody(c), null);
        } else if (c.is("PUT", "epubs", "*", "slideshows", "*")) {
            answer = store.update(u, DataStore.Kind.SLIDESHOW, c.seg(3), jsonBody(c));
        } else if (c.is("DELETE", "epubs", "*", "slideshows", "*")) {
            answer = store.delete(u, DataStore.Kind.SLIDESHOW, c.seg(3), latin1JsonBody(c));
        } else if (c.is("PUT", "epubs", "*", "slideshows", "*", "order")) {
            JsonArray slides = store.reorderSlides(u, c.seg(3), jsonBody(c));
            answer = slides == null ? null : wrap("slides", slides);
        } else if (c.is("GET", "epubs", "*", "slideshows", "*", "slides")) {
            answer = wrap("slides", store.list(u, DataStore.Kind.SLIDE, e, c.seg(3)));
        } else if (c.is("POST", "epubs", "*", "slideshows", "*", "slides")) {
            answer = store.create(u, DataStore.Kind.SLIDE, e, c.seg(3), jsonBody(c), null);
        } else if (c.is("PUT", "epubs", "*", "slideshows", "*", "slides", "*")) {
            answer = store.update(u, DataStore.Kind.SLIDE, c.seg(5), jsonBody(c));
        } else if (c.is("DELETE", "epubs", "*", "slideshows", "*", "slides", "*")) {
            answer = store.delete(u, DataStore.Kind.SLIDE, c.seg(5), latin1JsonBody(c));
        } else if (c.is("GET", "epubs", "*", "slideshows", "*", "annotations")) {
            answer = wrap("slides", store.slideshowAnnotations(u, e, c.seg(3)));
        } else if (c.is("POST", "epubs", "*", "slideshows", "*", "slides", "*", "annotations")) {
            answer = store.create(u, DataStore.Kind.SLIDE_ANNOTATION, e, c.seg(5), jsonBody(c), null);
        } else if (c.is("DELETE", "epubs", "*", "slideshows", "*", "slides", "*", "annotations", "*")) {
            answer = store.delete(u, DataStore.Kind.SLIDE_ANNOTATION, c.seg(7), latin1JsonBody(c));
        } else {
            sendJson(x, 404, error("no route for " + c.method + " /" + String.join("/", c.path)));
            return;
        }
        if (answer == null) {
            sendJson(x, 404, error("not found"));
        } else {
            sendJson(x, c.method.equals("POST") ? 201 : 200, answer);
        }
    }

    /** Multipart (part "annotation" with the JSON, optional part "file" with the audio) or plain JSON. */
    private JsonObject createAnnotation(Call c, String epubId) {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Map<String, byte[]> parts = multipart(c.body, type);
            byte[] annotation = parts.get("annotation");
            if (annotation == null) {
                throw new IllegalArgumentException("missing part \"annotation\"");
            }
            JsonObject json = JsonParser.parseString(new String(annotation, StandardCharsets.UTF_8)).getAsJsonObject();
            return store.create(c.user, DataStore.Kind.ANNOTATION, epubId, null, json, parts.get("file"));
        }
        return store.create(c.user, DataStore.Kind.ANNOTATION, epubId, null, jsonBody(c), null);
    }

    private void audio(Call c) throws IOException {
        HttpExchange x = c.exchange;
        String id = c.seg(1);
        if (c.method.equals("GET")) {
            byte[] audio = store.audio(c.user, id);
            if (audio == null) {
                sendJson(x, 404, error("no audio"));
            } else {
                sendBytes(x, 200, "audio/mp4", audio);
            }
        } else if (c.method.equals("PUT") || c.method.equals("POST")) {
            String type = x.getRequestHeaders().getFirst("Content-Type");
            byte[] audio = type != null && type.startsWith("multipart/") ? multipart(c.body, type).get("file") : c.body;
            if (audio == null) {
                throw new IllegalArgumentException("missing part \"file\"");
            }
            String uri = store.setAudio(c.user, id, audio);
            if (uri == null) {
                sendJson(x, 404, error("not found"));
            } else {
                sendJson(x, 200, new JsonPrimitive(uri));
            }
        } else {
            sendJson(x, 405, error("method not allowed"));
        }
    }

    /** PublicAPi.token: a single sign-on ticket (Base64) for the user's encrypted login and an access token. */
    private void token(Call c) throws Exception {
        HttpExchange x = c.exchange;
        String ticket = new String(DataStore.base64(c.seg(1)), StandardCharsets.UTF_8);
        DataStore.User user = store.userForTicket(ticket);
        String book = c.query.get("book");
        if (user == null) {
            sendJson(x, 401, error("unknown ticket"));
        } else if (book != null && !book.isEmpty() && !store.hasBook(user, book)) {
            sendJson(x, 403, error("book " + book + " not in the user's books"));
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("login", java.util.Base64.getEncoder().encodeToString(store.encrypt(user.login.getBytes(StandardCharsets.UTF_8))));
            json.addProperty("password", "");
            json.addProperty("access_token", store.currentAccessToken(user));
            json.addProperty("access_token_expire_date", user.accessTokenExpiry);
            sendJson(x, 200, json);
        }
    }

    /** The user of an Authorization header, plain or with AES-encrypted halves; null if none matches. */
    private DataStore.User authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(DataStore.base64(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String login = decoded.substring(0, colon);
        String secret = decoded.substring(colon + 1);
        DataStore.User user = store.authenticate(login, secret);
        if (user != null) {
            return user;
        }
        try {
            login = new String(store.decrypt(DataStore.base64(login)), StandardCharsets.UTF_8);
            secret = new String(store.decrypt(DataStore.base64(secret)), StandardCharsets.UTF_8);
            return store.authenticate(login, secret);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- bodies

    private static JsonObject jsonBody(Call c) {
        return parseObject(new String(c.body, StandardCharsets.UTF_8));
    }

    /** The raw DELETEs write their body with DataOutputStream.writeBytes: one byte per char. */
    private static JsonObject latin1JsonBody(Call c) {
        return c.body.length == 0 ? new JsonObject() : parseObject(new String(c.body, StandardCharsets.ISO_8859_1));
    }

    private static JsonObject parseObject(String text) {
        JsonElement element = JsonParser.parseString(text);
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        return element.getAsJsonObject();
    }

    /** Parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) {
                boundary = param.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new IllegalArgumentException("multipart body without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** A path segment: %XX decoded, '+' kept (it is a Base64 character in tickets). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---- answers

    private static JsonObject wrap(String key, JsonArray array) {
        JsonObject json = new JsonObject();
        json.add(key, array);
        return json;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private static String contentType(String name) {
        if (name.endsWith(".epub")) {
            return "application/epub+zip";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".zip") || name.endsWith(".jdp")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        sendBytes(exchange, status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendEmpty(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
