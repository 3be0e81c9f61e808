/*
 * Serves a book's resources to the local reader over HTTP. serve turns the request path into a
 * package-relative path. It finds the resource as an unpacked file under the book directory or,
 * failing that, as an archive entry, then picks a content type and takes one of three branches.
 * HTML is read whole, AES-decrypted with a key built from the package ID, and gets reading-system
 * scripts inserted after its head tag. Audio and video are streamed, maybe wrapped in a key-based
 * stream. Anything else is read whole, decrypted and sent. Archive reads run under
 * localServer.lock, and served streams are recorded in localServer.openStreams.
 */
package app.reader.http;

import android.net.Uri;
import android.text.TextUtils;

import app.download.AppContainer;
import app.io.StreamUtils;
import app.model.Book;
import app.reader3.LocalServer;
import app.reader3.ResourceInputStreamAdapter;
import app.stream.SwitchingInputStream;
import app.stream.XorInputStream;
import app.support.FileNameHelper;
import app.util3.AccountPrefs;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import reader.bridge.ReaderSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.PackageResource;
import org.readium.sdk.android.util.ResourceInputStream;

public final class ResourceServer {
    /**
     * Static and shared by every instance; the constructor fills it.
     */
    public static final Hashtable mimeTypes = new Hashtable();
    /**
     * Maps HTTP status codes to their reason phrases.
     */
    public static final Hashtable statusMessages = new Hashtable();
    public final ArrayList pendingStreams = new ArrayList();
    public final Hashtable resources = new Hashtable();

    static {
        statusMessages.put(200, "OK");
        statusMessages.put(206, "Partial Content");
        statusMessages.put(101, "Switching Protocols");
        statusMessages.put(301, "Moved Permanently");
        statusMessages.put(302, "Found");
        statusMessages.put(404, "Not Found");
    }

    /**
     * Each construction puts the same extension keys into the shared static table again, so extra
     * instances leave its contents unchanged.
     */
    public ResourceServer() {
        Hashtable hashtable = ResourceServer.mimeTypes;
        hashtable.put("js", "application/javascript");
        hashtable.put("json", "application/json");
        hashtable.put("png", "image/png");
        hashtable.put("jpg", "image/jpeg");
        hashtable.put("html", "text/html");
        hashtable.put("css", "text/css");
        hashtable.put("mp4", "video/mp4");
        hashtable.put("mov", "video/quicktime");
        hashtable.put("wmv", "video/x-ms-wmv");
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Adding the
     * separator to base stops a sibling such as /books/abc2 from matching base /books/abc. Returns
     * false when either path cannot be made canonical.
     */
    private static boolean isWithin(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing when localServer is null. The book comes from the document currently in
     * AppContainer.downloadQueue, not from the request.
     */
    public static void serve(LocalServer localServer, AsyncHttpServerRequest httpSession, AsyncHttpServerResponse response) {
        if (localServer != null) {
            String uri = httpSession.getPath();
            int port = LocalServer.port;
            // Strip the local server prefix, the query and the fragment
            String prefix = new StringBuilder("http://127.0.0.1:").append(LocalServer.port).append("/").toString();
            if (uri.indexOf(prefix) == 0) {
                uri = uri.substring(prefix.length());
            }
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            int indexOf = uri.indexOf(63);
            if (indexOf >= 0) {
                uri = uri.substring(0, indexOf);
            }
            int indexOf2 = uri.indexOf(35);
            if (indexOf2 >= 0) {
                uri = uri.substring(0, indexOf2);
            }
            org.readium.sdk.android.Package bookPackage = localServer.bookPackage;
            // Looked up before we know whether an unpacked file exists; it is used only on the
            // archive path.
            PackageResource resourceAtRelativePath = bookPackage.getResourceAtRelativePath(uri);
            Book book;
            // Built from the queue document's isbn and whether it is on the SD card.
            String bookDir = androidx.appcompat.app.a_2.O(localServer.context, (book = AppContainer.downloadQueue.document).isbn, book.isOnSdCard()).getAbsolutePath();
            // Uri.decode turns escapes such as %20 into real characters, so the containment check
            // below sees the decoded path.
            File file = new File(bookDir + "/" + bookPackage.getBasePath() + Uri.decode(uri));
            // A uri such as "../../x" resolves outside bookDir and gets the same 404 as a missing
            // file.
            if (!isWithin(bookDir, file)) {
                response.code(404);
                response.send("Error 404, file not found.");
                return;
            }
            boolean exists = file.exists();
            long length;
            // An unpacked file gives its size on disk. Otherwise the archive entry size is read
            // under the lock, which also guards the other archive calls below.
            if (exists) {
                length = file.length();
            } else {
                synchronized (localServer.lock) {
                    length = bookPackage.getArchiveInfoSize(uri);
                }
            }
            // Answers 404 only when there is no file and the archive size is 0 or less; an
            // existing empty file goes on.
            if (length <= 0 && !exists) {
                response.code(404);
                response.send("Error 404, file not found.");
                return;
            }
            // The extension is the text after the last '.', lowercased, so "img/Cover.PNG" looks
            // up "png". A path with no '.' ends up as application/octet-stream.
            int lastIndexOf = uri.lastIndexOf(46);
            String contentType = lastIndexOf >= 0 ? (String) LocalServer.contentTypes.get(uri.substring(lastIndexOf + 1).toLowerCase()) : null;
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            ManifestItem manifestItem = bookPackage.getManifestItem(uri);
            String mediaType;
            if (manifestItem != null) {
                mediaType = manifestItem.getMediaType();
            } else {
                mediaType = null;
            }
            // A non-empty manifest media type replaces the extension type, except when the
            // extension gave XHTML or XML. For example, a ".xhtml" page keeps
            // application/xhtml+xml and stays on the HTML branch.
            if (!contentType.equals("application/xhtml+xml") && !contentType.equals("application/xml") && mediaType != null && mediaType.length() > 0) {
                contentType = mediaType;
            }
            // These two flags choose the branch; a type that is neither HTML nor audio/video takes
            // the last branch.
            boolean isHtml = contentType.equals("text/html") || contentType.equals("application/xhtml+xml");
            boolean isMedia = contentType.startsWith("audio") || contentType.startsWith("video");
            if (isHtml) {
                byte[] data = null;
                byte[] injected = null;
                // When decryptAes throws, data keeps the raw bytes just read. When the read itself
                // fails, data stays null.
                if (exists) {
                    try {
                        FileInputStream fileStream = new FileInputStream(file);
                        localServer.openStreams.add(fileStream);
                        data = StreamUtils.readBytes(fileStream);
                        data = AccountPrefs.decryptAes(AccountPrefs.rearrangeSerial(((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPackageID()), data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    data = resourceAtRelativePath.readDataFull();
                    try {
                        data = AccountPrefs.decryptAes(AccountPrefs.rearrangeSerial(((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPackageID()), data);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                // injectCounter is raised once per injected page, so the second script's src
                // differs each time: "/1/readium_epubReadingSystem_inject.js", then "/2/...".
                ReaderSession sessionHolder = localServer.sessionHolder;
                if (!contentType.equals("text/html") || !contentType.equals("application/xhtml+xml")) {
                    String baseScript = ReaderSession.baseScript;
                    // The decrypted bytes are read as UTF-8, the same charset the Content-Type
                    // header declares below.
                    String page = new String(data, Charset.forName("UTF-8"));
                    // Inject the reading system scripts right after <head>
                    String scripts = "<script id=\"readium_epubReadingSystem_inject1\" type=\"text/javascript\">\n//<![CDATA[\nwindow.readium_set_epubReadingSystem = function (obj) {\nwindow.navigator.epubReadingSystem = obj;\nwindow.readium_set_epubReadingSystem = undefined;\nvar el1 = document.getElementById(\"readium_epubReadingSystem_inject1\");\nif (el1 && el1.parentNode) { el1.parentNode.removeChild(el1); }\nvar el2 = document.getElementById(\"readium_epubReadingSystem_inject2\");\nif (el2 && el2.parentNode) { el2.parentNode.removeChild(el2); }\n};\n//]]>\n</script>"
                            .concat(String.format("<script id=\"readium_epubReadingSystem_inject2\" type=\"text/javascript\" src=\"/%d/readium_epubReadingSystem_inject.js\"> </script>",
                            Integer.valueOf(++sessionHolder.injectCounter)));
                    // MathJax is added only for pages holding a math element, with or without the
                    // "m:" prefix.
                    if (page.contains("<math") || page.contains("<m:math")) {
                        scripts = scripts.concat("<script type=\"text/javascript\" src=\"/readium_MathJax.js\"> </script>");
                    }
                    // The scripts go right after the end of the first opening head tag, attributes
                    // included. If no match is found, the page is sent unchanged.
                    Pattern headPattern = Pattern.compile("<head[^>]*>");
                    if (page.length() != 0 && scripts != null && scripts.length() != 0) {
                        Matcher matcher = headPattern.matcher(page);
                        if (matcher.find()) {
                            page = new StringBuilder(page).insert(matcher.end(), scripts).toString();
                        }
                    }
                    injected = page.getBytes();
                }
                if (injected != null) {
                    data = injected;
                }
                // An empty result answers 404. Otherwise "; charset=utf-8" is added to the type,
                // e.g. "text/html; charset=utf-8".
                if (data.length <= 0) {
                    response.code(404);
                    response.send("Error 404, file not found.");
                } else {
                    String htmlType = contentType.concat("; charset=utf-8");
                    response.getHeaders().set("Content-Type", htmlType);
                    response.sendStream(new ByteArrayInputStream(data), data.length);
                }
            } else if (isMedia) {
                InputStream stream = null;
                boolean hasRange;
                // Only whether a Range header is present matters here; it decides if the archive
                // stream is opened in ranged mode.
                if (httpSession.getHeaders().get("range".toLowerCase()) != null) {
                    hasRange = true;
                } else {
                    hasRange = false;
                }
                // An unpacked file is streamed straight from disk. An archive entry is opened
                // under the lock, and its adapter also gets that lock.
                if (exists) {
                    try {
                        stream = new FileInputStream(file);
                    } catch (FileNotFoundException e6) {
                        e6.printStackTrace();
                    }
                } else {
                    ResourceInputStream inputStream;
                    synchronized (localServer.lock) {
                        inputStream = (ResourceInputStream) resourceAtRelativePath.getInputStream(hasRange);
                        resourceAtRelativePath.getContentLength();
                    }
                    stream = new ResourceInputStreamAdapter(inputStream, hasRange, localServer.lock);
                }
                // The same package-ID key is used both for the "1" header skip and for the "1.2"
                // key bytes.
                String key = AccountPrefs.rearrangeSerial(localServer.bookPackage.getPackageID());
                String pelnodexObfuscation = localServer.bookPackage.getPelnodexObfuscation();
                // An empty scheme value sends the stream as is. "1" skips a header, "1.2" wraps in
                // an XorInputStream, and any other value also leaves the stream raw.
                if (!TextUtils.isEmpty(pelnodexObfuscation)) {
                    pelnodexObfuscation.getClass();
                    if (!pelnodexObfuscation.equals("1")) {
                        if (pelnodexObfuscation.equals("1.2")) {
                            // Key bytes come from the hex form of the package key
                            XorInputStream xorInputStream = new XorInputStream();
                            xorInputStream.source = stream;
                            xorInputStream.key = key;
                            HashMap entries = FileNameHelper.distribHashes;
                            // The bytes are turned into hex and parsed back in pairs, so keyBytes
                            // equals key.getBytes() byte for byte. For example, "A1" gives 0x41
                            // 0x31, then "4131", then {0x41, 0x31}.
                            byte[] bytes = key.getBytes();
                            String hex;
                            if (bytes == null) {
                                hex = "";
                            } else {
                                StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
                                for (byte b : bytes) {
                                    stringBuffer.append("0123456789ABCDEF".charAt((b >> 4) & 15));
                                    stringBuffer.append("0123456789ABCDEF".charAt(b & 15));
                                }
                                hex = stringBuffer.toString();
                            }
                            byte[] keyBytes = new byte[hex.length() / 2];
                            for (int i2 = 0; i2 < keyBytes.length; i2++) {
                                int i3 = i2 * 2;
                                keyBytes[i2] = Integer.valueOf(hex.substring(i3, i3 + 2), 16).byteValue();
                            }
                            xorInputStream.keyBytes = keyBytes;
                            xorInputStream.keyIndex = 0;
                            stream = xorInputStream;
                        }
                    } else {
                        // Skip the header before the media data
                        SwitchingInputStream switchingInputStream = new SwitchingInputStream();
                        switchingInputStream.source = stream;
                        // The skips act on the inner stream before it is returned through the
                        // wrapper. It skips 46 + first bytes, reads one byte b, then skips b - 47
                        // more. For example, first = 10 skips 56 bytes; if b = 60 it skips 13
                        // more.
                        int first = FileNameHelper.md5Bytes(key)[0] & 255;
                        long skip = 46 + first;
                        try {
                            stream.skip(skip);
                            stream.skip(((((byte) stream.read()) & 255) + first) - (first + 47));
                        } catch (IOException e7) {
                            e7.getMessage();
                            e7.printStackTrace();
                        }
                        stream = switchingInputStream;
                    }
                }
                try {
                    // available() is used as the response length. The stream is recorded in
                    // openStreams only after sendStream returns; on IOException the reply is a 500
                    // with no body.
                    response.sendStream(stream, stream.available());
                    localServer.openStreams.add(stream);
                } catch (IOException e9) {
                    response.code(500);
                    response.end();
                    e9.toString();
                }
            } else {
                // Unlike the HTML branch, decryption runs once after either source. If it throws,
                // the raw bytes are sent.
                byte[] data = null;
                if (exists) {
                    try {
                        FileInputStream fileStream = new FileInputStream(file);
                        localServer.openStreams.add(fileStream);
                        data = StreamUtils.readBytes(fileStream);
                    } catch (IOException e11) {
                        e11.printStackTrace();
                    }
                } else {
                    data = resourceAtRelativePath.readDataFull();
                }
                try {
                    data = AccountPrefs.decryptAes(AccountPrefs.rearrangeSerial(((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPackageID()), data);
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
                // An empty resource gets an empty body with its content type rather than the 404
                // the HTML branch uses.
                if (data.length <= 0) {
                    response.getHeaders().set("Content-Type", contentType);
                    response.send("");
                } else {
                    response.getHeaders().set("Content-Type", contentType);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                    localServer.openStreams.add(byteArrayInputStream);
                    response.sendStream(byteArrayInputStream, data.length);
                }
            }
        }
    }
}
