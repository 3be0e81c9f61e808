package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The back-office stand-in's data: users, their books and download counters read from the data
 * folder (see BackOfficeServer for the layout), plus the annotations, slideshows, slides and slide
 * annotations the app sends, kept in memory. Every method is synchronized: handlers run on a pool.
 */
final class DataStore {

    /** The app's date pattern for book and user dates, always written in GMT. */
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssz";

    /** Prefix the app puts before the paths it builds itself (AnnotationEntityDataMapper). */
    static final String API_PREFIX = "/api/1.9";

    static final long TOKEN_LIFETIME_MS = 24L * 3600 * 1000;

    enum Kind { ANNOTATION, SLIDESHOW, SLIDE, SLIDE_ANNOTATION }

    static final class User {
        String id;
        String login;
        String password;
        String email;
        String accessToken;
        long accessTokenExpiry;
        JsonObject details = new JsonObject();
        final List<String> tickets = new ArrayList<>();
        final Map<String, UserBook> books = new LinkedHashMap<>();
    }

    static final class UserBook {
        String id;
        long downloads;
        long limit;
        Date expiry;
    }

    /** One synced object; ids are unique across the server. parentId: slideshow of a slide, slide of a slide annotation. */
    static final class Item {
        String id;
        String owner;
        String epubId;
        String parentId;
        Kind kind;
        JsonObject json;
        byte[] audio;
    }

    final File dataDir;
    final String cryptoKey;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final List<String> forgottenPasswordRequests = new ArrayList<>();
    private long nextId = 1;

    DataStore(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File usersFile = new File(dataDir, "users.json");
        JsonObject root = usersFile.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        cryptoKey = root.has("crypto_key") ? root.get("crypto_key").getAsString() : randomHex(16);
        if (root.has("users")) {
            for (JsonElement element : root.getAsJsonArray("users")) {
                users.add(readUser(element.getAsJsonObject()));
            }
        }
    }

    private User readUser(JsonObject record) {
        User user = new User();
        user.login = record.get("login").getAsString();
        user.id = record.has("id") ? record.get("id").getAsString() : user.login;
        user.password = string(record, "password");
        user.email = string(record, "email");
        user.accessToken = string(record, "access_token");
        user.accessTokenExpiry = record.has("access_token_expire_date") ? record.get("access_token_expire_date").getAsLong() : 0;
        if (record.has("details")) {
            user.details = record.getAsJsonObject("details");
        }
        if (record.has("tickets")) {
            for (JsonElement ticket : record.getAsJsonArray("tickets")) {
                user.tickets.add(ticket.getAsString());
            }
        }
        if (record.has("books")) {
            for (JsonElement element : record.getAsJsonArray("books")) {
                JsonObject book = element.getAsJsonObject();
                UserBook userBook = new UserBook();
                userBook.id = book.get("id").getAsString();
                userBook.downloads = book.has("number_downloads") ? book.get("number_downloads").getAsLong() : 0;
                userBook.limit = book.has("number_downloads_limit") ? book.get("number_downloads_limit").getAsLong() : 0;
                String expiry = string(book, "expired_at");
                userBook.expiry = expiry == null ? null : parseDate(expiry);
                user.books.put(userBook.id, userBook);
            }
        }
        return user;
    }

    // ---- users, credentials, tokens

    /** Checks a password or, for "ACCESSTOKEN::token", an unexpired access token. */
    synchronized User authenticate(String login, String secret) {
        for (User user : users) {
            if (!user.login.equals(login)) {
                continue;
            }
            if (secret.startsWith("ACCESSTOKEN::")) {
                String token = secret.substring("ACCESSTOKEN::".length());
                if (user.accessToken != null && user.accessToken.equals(token)
                        && (user.accessTokenExpiry == 0 || user.accessTokenExpiry > System.currentTimeMillis())) {
                    return user;
                }
            } else if (user.password != null && user.password.equals(secret)) {
                return user;
            }
        }
        return null;
    }

    /** The user a single sign-on ticket belongs to, or null. */
    synchronized User userForTicket(String ticket) {
        for (User user : users) {
            if (user.tickets.contains(ticket)) {
                return user;
            }
        }
        return null;
    }

    /** The user's access token, renewed when missing or expired. */
    synchronized String currentAccessToken(User user) {
        if (user.accessToken == null || (user.accessTokenExpiry != 0 && user.accessTokenExpiry <= System.currentTimeMillis())) {
            user.accessToken = UUID.randomUUID().toString();
            user.accessTokenExpiry = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        }
        return user.accessToken;
    }

    /** Records the request; true when a user has that address (or login). */
    synchronized boolean requestPasswordReset(String email) {
        forgottenPasswordRequests.add(email);
        for (User user : users) {
            if (email.equalsIgnoreCase(user.email) || email.equals(user.login)) {
                return true;
            }
        }
        return false;
    }

    synchronized List<String> forgottenPasswordRequests() {
        return new ArrayList<>(forgottenPasswordRequests);
    }

    /** The user as the app reads it, with its books; baseUrl is where book files are served. */
    synchronized JsonObject userJson(User user, String baseUrl) {
        JsonObject json = user.details.deepCopy();
        json.addProperty("id", user.id);
        json.addProperty("username", user.login);
        json.addProperty("email", user.email);
        json.addProperty("access_token", user.accessToken);
        json.addProperty("access_token_expire_date", user.accessTokenExpiry == 0 ? null : formatDate(new Date(user.accessTokenExpiry)));
        JsonArray books = new JsonArray();
        for (UserBook userBook : user.books.values()) {
            books.add(bookJson(userBook, baseUrl));
        }
        json.add("books", books);
        return json;
    }

    /** True when one of the user's books has this id or this source EAN (the ENT links name that). */
    synchronized boolean hasBook(User user, String idOrSourceEan) {
        for (UserBook userBook : user.books.values()) {
            if (userBook.id.equals(idOrSourceEan)
                    || idOrSourceEan.equals(string(readJson(new File(bookDir(userBook.id), "book.json")), "ean_source"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject bookJson(UserBook userBook, String baseUrl) {
        File dir = bookDir(userBook.id);
        JsonObject meta = readJson(new File(dir, "book.json"));
        File epub = epubFile(userBook.id);
        File index = new File(dir, "search-1.db");
        long updated = 0;
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            updated = Math.max(updated, file.lastModified());
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", userBook.id);
        json.addProperty("unique", meta.has("unique") ? meta.get("unique").getAsString() : userBook.id);
        json.addProperty("title", meta.has("title") ? meta.get("title").getAsString() : userBook.id);
        json.addProperty("url_download", epub == null ? "" : baseUrl + "/books/" + userBook.id + "/" + epub.getName());
        json.addProperty("url_local_cache", string(meta, "url_local_cache"));
        json.addProperty("mode_offline", !meta.has("mode_offline") || meta.get("mode_offline").getAsBoolean());
        json.add("metadatas", meta.has("metadatas") ? meta.get("metadatas") : new JsonObject());
        json.addProperty("public", meta.has("public") && meta.get("public").getAsBoolean());
        json.addProperty("size", epub == null ? null : (epub.length() + 1023) / 1024);
        json.addProperty("number_downloads", userBook.downloads);
        json.addProperty("number_downloads_limit", userBook.limit);
        json.addProperty("created_at", meta.has("created_at") ? meta.get("created_at").getAsString()
                : epub == null ? null : formatDate(new Date(epub.lastModified())));
        json.addProperty("updated_at", updated == 0 ? null : formatDate(new Date(updated)));
        json.addProperty("indexed_at", index.isFile() ? formatDate(new Date(index.lastModified())) : null);
        json.addProperty("expired_at", userBook.expiry == null ? null : formatDate(userBook.expiry));
        json.addProperty("ean_source", string(meta, "ean_source"));
        return json;
    }

    /**
     * Applies a counter to each book: a positive one is granted while the book is not expired and
     * the count stays within the limit; a negative one gives downloads back. Books the user does
     * not have get status false.
     */
    synchronized JsonObject countDownloads(User user, int counter, List<String> bookIds) {
        JsonObject answer = new JsonObject();
        for (String bookId : bookIds) {
            UserBook userBook = user.books.get(bookId);
            boolean status;
            if (userBook == null) {
                status = false;
            } else if (counter < 0) {
                userBook.downloads = Math.max(0, userBook.downloads + counter);
                status = true;
            } else {
                boolean expired = userBook.expiry != null && userBook.expiry.before(new Date());
                status = !expired && userBook.downloads + Math.max(counter, 1) <= userBook.limit;
                if (status) {
                    userBook.downloads += counter;
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("status", status);
            answer.add(bookId, entry);
        }
        return answer;
    }

    // ---- book files

    File bookDir(String bookId) {
        return new File(new File(dataDir, "books"), bookId);
    }

    File epubFile(String bookId) {
        File[] files = bookDir(bookId).listFiles((dir, name) -> name.endsWith(".epub"));
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        return files[0];
    }

    /** A file of the book's folder, or null; names with a path separator are refused. */
    File bookFile(String bookId, String name) {
        if (bookId.contains("/") || bookId.contains("..") || name.contains("/") || name.contains("..")) {
            return null;
        }
        File file = new File(bookDir(bookId), name);
        return file.isFile() ? file : null;
    }

    // ---- annotations, slideshows, slides

    /** Stores a new item under the given parent; the answer is the stored object with its new id. */
    synchronized JsonObject create(User user, Kind kind, String epubId, String parentId, JsonObject body, byte[] audio) {
        Item item = new Item();
        item.id = String.valueOf(nextId++);
        item.owner = user.login;
        item.kind = kind;
        item.epubId = epubId;
        item.parentId = parentId;
        item.json = body;
        item.audio = audio;
        prepare(item, body);
        items.put(item.id, item);
        return item.json.deepCopy();
    }

    /** Replaces an item's fields; null when the user has no such item. */
    synchronized JsonObject update(User user, Kind kind, String id, JsonObject body) {
        Item item = find(user, kind, id);
        if (item == null) {
            return null;
        }
        for (String key : new String[] {"uri", "audio_uri"}) {
            if (!body.has(key) && item.json.has(key)) {
                body.add(key, item.json.get(key));
            }
        }
        prepare(item, body);
        item.json = body;
        return body.deepCopy();
    }

    /** Marks an item deleted (the app reads deleted items back); its children go with it. */
    synchronized JsonObject delete(User user, Kind kind, String id, JsonObject body) {
        Item item = find(user, kind, id);
        if (item == null) {
            return null;
        }
        long date = body.has("modification_date") ? modificationDate(body) : System.currentTimeMillis();
        markDeleted(item, date);
        return item.json.deepCopy();
    }

    private void markDeleted(Item item, long date) {
        item.json.addProperty("deleted", true);
        item.json.addProperty("modification_date", date);
        for (Item child : items.values()) {
            if (item.id.equals(child.parentId) && child.owner.equals(item.owner) && !isDeleted(child.json)) {
                markDeleted(child, date);
            }
        }
    }

    private void prepare(Item item, JsonObject body) {
        body.addProperty("id", item.id);
        if (!body.has("modification_date")) {
            body.addProperty("modification_date", System.currentTimeMillis());
        }
        if (item.kind == Kind.ANNOTATION || item.kind == Kind.SLIDE_ANNOTATION) {
            body.addProperty("uri", API_PREFIX + "/epubs/" + item.epubId + "/annotations/" + item.id);
        }
        if (item.audio != null) {
            body.addProperty("audio_uri", audioUri(item.id));
        }
    }

    static String audioUri(String id) {
        return API_PREFIX + "/annotations/" + id + "/audio";
    }

    synchronized Item find(User user, Kind kind, String id) {
        Item item = items.get(id);
        return item != null && item.kind == kind && item.owner.equals(user.login) ? item : null;
    }

    /** Copies of the user's items of one kind for a book, and under a parent when parentId is not null. */
    synchronized JsonArray list(User user, Kind kind, String epubId, String parentId) {
        JsonArray array = new JsonArray();
        for (Item item : items(user, kind, epubId, parentId)) {
            array.add(item.json.deepCopy());
        }
        return array;
    }

    private List<Item> items(User user, Kind kind, String epubId, String parentId) {
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.kind == kind && item.owner.equals(user.login) && item.epubId.equals(epubId)
                    && (parentId == null || parentId.equals(item.parentId))) {
                found.add(item);
            }
        }
        return found;
    }

    /** Replaces the audio of an annotation; null when the user has no such annotation. */
    synchronized String setAudio(User user, String id, byte[] audio) {
        Item item = find(user, Kind.ANNOTATION, id);
        if (item == null) {
            return null;
        }
        item.audio = audio;
        item.json.addProperty("audio_uri", audioUri(id));
        return audioUri(id);
    }

    synchronized byte[] audio(User user, String id) {
        Item item = find(user, Kind.ANNOTATION, id);
        return item == null ? null : item.audio;
    }

    /**
     * Sets each slide's "order" to its place in the given list (entries match a slide name or
     * id) and the slideshow's modification date; null when the user has no such slideshow.
     */
    synchronized JsonArray reorderSlides(User user, String slideshowId, JsonObject body) {
        Item slideshow = find(user, Kind.SLIDESHOW, slideshowId);
        if (slideshow == null) {
            return null;
        }
        long date = body.has("modification_date") ? modificationDate(body) : System.currentTimeMillis();
        JsonArray order = body.has("order") ? body.getAsJsonArray("order") : new JsonArray();
        List<Item> slides = items(user, Kind.SLIDE, slideshow.epubId, slideshowId);
        for (int position = 0; position < order.size(); position++) {
            String key = order.get(position).getAsString();
            for (Item slide : slides) {
                if (key.equals(string(slide.json, "name")) || key.equals(slide.id)) {
                    slide.json.addProperty("order", String.valueOf(position));
                    slide.json.addProperty("modification_date", date);
                }
            }
        }
        slideshow.json.addProperty("modification_date", date);
        return list(user, Kind.SLIDE, slideshow.epubId, slideshowId);
    }

    /** Per slide of the slideshow: {"id": slideId, "annotations": [...]}. */
    synchronized JsonArray slideshowAnnotations(User user, String epubId, String slideshowId) {
        JsonArray answer = new JsonArray();
        for (JsonElement slide : list(user, Kind.SLIDE, epubId, slideshowId)) {
            String slideId = slide.getAsJsonObject().get("id").getAsString();
            JsonObject entry = new JsonObject();
            entry.addProperty("id", slideId);
            entry.add("annotations", list(user, Kind.SLIDE_ANNOTATION, epubId, slideId));
            answer.add(entry);
        }
        return answer;
    }

    /** Latest modification date of the user's annotations (slide ones too) and slideshows of a book; 0 if none. */
    synchronized long lastModification(User user, String epubId) {
        long last = 0;
        for (Item item : items.values()) {
            if (item.kind != Kind.SLIDE && item.owner.equals(user.login) && item.epubId.equals(epubId)) {
                last = Math.max(last, modificationDate(item.json));
            }
        }
        return last;
    }

    private static boolean isDeleted(JsonObject json) {
        JsonElement value = json.get("deleted");
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    private static long modificationDate(JsonObject json) {
        JsonElement value = json.get("modification_date");
        if (value == null || !value.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        try {
            return primitive.isNumber() ? primitive.getAsLong() : Long.parseLong(primitive.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- crypto (AccountPrefs.encryptAes / decryptAes: AES/CBC/PKCS5Padding, key = the MD5 hex
    // of the shared key, IV = its first 16 characters). The app derives the shared key from the
    // crypto key this server hands out (AccountPrefs.buildBaseKey: slices of the SHA-1 hex of the
    // crypto key and of a fixed value of the app's); sharedKey() is the same derivation.

    byte[] encrypt(byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
    }

    byte[] decrypt(byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    private Cipher cipher(int mode) throws Exception {
        String hash = md5Hex(sharedKey());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(hash.substring(0, cipher.getBlockSize()).getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private String sharedKey() throws Exception {
        String hashes = hex("SHA-1", cryptoKey) + hex("SHA-1", "455a1a189344ff1a357c9aae0c2e72871e7ecaa2");
        return hashes.substring(22, 29) + hashes.substring(6, 17) + hashes.substring(37, 42) + hashes.substring(29, 37)
                + hashes.substring(17, 22) + hashes.substring(77, 80) + hashes.substring(42, 54) + hashes.substring(0, 6)
                + hashes.substring(64, 77);
    }

    private static String md5Hex(String text) throws Exception {
        return hex("MD5", text);
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- helpers

    static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("date not in " + DATE_PATTERN + ": " + text);
        }
    }

    static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static byte[] base64(String text) {
        String normalized = text.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        while (normalized.length() % 4 != 0) {
            normalized += "=";
        }
        return Base64.getDecoder().decode(normalized);
    }

    private static JsonObject readJson(File file) {
        try {
            return file.isFile()
                    ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
