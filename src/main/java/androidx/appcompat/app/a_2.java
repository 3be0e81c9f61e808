package androidx.appcompat.app;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import app.model.Book;
import app.support.JdpFileFilter;
import app.util3.AccountPrefs;

import java.io.File;
import java.util.UUID;

/**
 * The app's static helpers, called under these short names. Book storage: one folder per book,
 * named after its ISBN, under the app's files folder or, for books on the SD card, under the
 * app's folder on the removable storage.
 */
public final class a_2 {
    private a_2() {
    }

    /** The app's folder on the removable storage (SD card), or null when there is none. */
    public static File y(Context context) {
        // Index 0 is the primary external storage, later entries removable ones; an entry is null
        // while its storage is unavailable, so this can return null even with two entries.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        return dirs.length > 1 ? dirs[1] : null;
    }

    /** The book's folder. */
    public static File N(Context context, String isbn, boolean sd) {
        // When sd is set but no card is there, the path falls back to the internal books folder,
        // so the same book can resolve to two places.
        File root = sd ? y(context) : null;
        return new File(root != null ? root : new File(context.getFilesDir(), "books"), isbn);
    }

    /** The book's epub file. */
    public static File L(Context context, String isbn, boolean sd) {
        // Example: isbn 123 on internal storage gives <files>/books/123/123.epub.
        return new File(N(context, isbn, sd), isbn + ".epub");
    }

    public static File M(Context context, Book book) {
        return L(context, book.isbn, book.isOnSdCard());
    }

    /** The folder the epub is extracted into. */
    public static File O(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "book");
    }

    /** The book's full-text index. */
    public static File P(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "search-1.db");
    }

    /** The folder of the page thumbnails. */
    public static File Q(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "thumbnails");
    }

    /** The downloaded thumbnails archive. */
    public static File R(Context context, String isbn, boolean sd) {
        return new File(N(context, isbn, sd), "thumbnails.zip");
    }

    /** The recording of an audio annotation: annotations/<annotation id>.m4a in the external files. */
    public static File E(Context context, String annotationId) {
        return new File(context.getExternalFilesDir("annotations"), annotationId + ".m4a");
    }

    /** True when the removable storage (SD card) is there and mounted. */
    public static boolean c(Context context) {
        File sd = y(context);
        return sd != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(sd));
    }

    /** Same test as c: the SD card can be used. */
    public static boolean j0(Context context) {
        return c(context);
    }

    /** The app's root folder on the SD card (see y). */
    public static File z(Context context) {
        return y(context);
    }

    /**
     * A new, unique temporary file for one download, in a "tmp" folder of the app's external
     * storage (the SD card one when sd is set); null when that storage is missing.
     */
    public static File K(Context context, boolean sd) {
        // Unlike N, a missing SD card gives null here instead of the primary storage. The tmp
        // folder is not created; the caller must make it before writing.
        File root = sd ? (c(context) ? y(context) : null) : context.getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        return new File(new File(root, "tmp"), "download-" + UUID.randomUUID() + ".tmp");
    }

    /** The app's private import folder for .jdp packages; null without external storage. */
    public static File a0(Context context) {
        File root = context.getExternalFilesDir(null);
        // The folder is only named here, not created.
        return root != null ? new File(root, "import_jdp") : null;
    }

    /** The .jdp packages of a folder; null when the folder can't be listed. */
    public static File[] U(File dir) {
        // listFiles gives null when dir is not a folder or can't be read.
        return dir != null ? dir.listFiles(new JdpFileFilter()) : null;
    }

    /** Deletes a file, or a folder with everything in it (AccountPrefs.deleteRecursively). */
    public static void q(File file) {
        if (file != null) {
            // A null file is ignored.
            AccountPrefs.deleteRecursively(file);
        }
    }

    /** Deletes everything inside a folder and keeps the folder. */
    public static void r(File dir) {
        // dir must not be null; a path that is not a folder (listFiles null) leaves nothing to
        // delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                q(child);
            }
        }
    }

    /** The DownloadManager row of one download (empty when it is gone). */
    public static Cursor J(DownloadManager downloadManager, long downloadId) {
        // The caller must close the cursor.
        return downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
    }

    /** The folder part of a URL or path, without the last "/name". */
    public static String p(String url) {
        int slash = url.lastIndexOf('/');
        // Example: "a/b/c.html" gives "a/b", "a/b/" gives "a/b", and "c.html" comes back
        // unchanged.
        return slash >= 0 ? url.substring(0, slash) : url;
    }

    /** A relative path resolved against the folder of a base URL. */
    public static String v0(String base, String relative) {
        return java.net.URI.create(base).resolve(relative).toString();
    }

    /**
     * An activity's intent as fragment arguments: its data URI under "_uri", then its extras (an
     * extra named "_uri" replaces the URI).
     */
    public static android.os.Bundle h0(android.content.Intent intent) {
        android.os.Bundle arguments = new android.os.Bundle();
        // A null intent gives empty arguments, not null.
        if (intent == null) {
            return arguments;
        }
        android.net.Uri uri = intent.getData();
        if (uri != null) {
            arguments.putParcelable("_uri", uri);
        }
        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }

    /** Opens a web address (browser or any app that shows it). */
    public static android.content.Intent o0(String url) {
        return new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
    }

    /** A new e-mail to one address, with subject and body filled in. */
    public static android.content.Intent x0(String to, String subject, String body) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // This MIME type makes e-mail apps the ones offered to send it.
        intent.setType("message/rfc822");
        return intent;
    }

    /** The Intent rebuilt from fragment arguments made by h0 (data from "_uri", the rest as extras). */
    public static android.content.Intent D(android.os.Bundle arguments) {
        android.content.Intent intent = new android.content.Intent();
        if (arguments == null) {
            return intent;
        }
        android.net.Uri uri = arguments.getParcelable("_uri");
        if (uri != null) {
            intent.setData(uri);
        }
        intent.putExtras(arguments);
        // putExtras copied "_uri" along with the other extras; it is removed so the URI lives only
        // in the data.
        intent.removeExtra("_uri");
        return intent;
    }

    /** The date written with a SimpleDateFormat pattern (a string resource such as date_format). */
    public static String C(String pattern, java.util.Date date) {
        // A new formatter each call, since SimpleDateFormat keeps state and can't be shared
        // between threads. The default locale sets month and day names.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(date);
    }

    /**
     * Every match of regex in the text file, in order: for each match the first capture group that
     * matched (the whole match when the pattern has no group). An unreadable file gives none.
     */
    public static String[] e0(File file, String regex) {
        java.util.ArrayList<String> found = new java.util.ArrayList<>();
        String text;
        // The whole file is read into memory and decoded as UTF-8.
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (java.io.IOException e) {
            // Only read errors give the empty result; a bad regex throws PatternSyntaxException
            // from the compile below.
            return new String[0];
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            // With groups, the first one that took part in the match is used; a match where no
            // group took part adds nothing. Example: src="([^"]+)" gives each src value without
            // its quotes.
            String value = matcher.groupCount() == 0 ? matcher.group() : null;
            for (int g = 1; g <= matcher.groupCount() && value == null; g++) {
                value = matcher.group(g);
            }
            if (value != null) {
                found.add(value);
            }
        }
        return found.toArray(new String[0]);
    }

    /** "position / duration" of a player as m:ss (h:mm:ss past an hour); an unknown duration shows 0:00. */
    public static String X(androidx.media3.common.Player player) {
        return formatTime(player.getCurrentPosition()) + " / " + formatTime(player.getDuration());
    }

    private static String formatTime(long ms) {
        // An unknown duration is negative and shows as 0. Example: 65000 ms gives "1:05", 3725000
        // ms gives "1:02:05".
        long seconds = ms > 0 ? ms / 1000 : 0;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Locale.ROOT keeps ASCII digits whatever the device language.
            return String.format(java.util.Locale.ROOT, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The label of the first page of the open book's page list that lies in that spine item, or null. */
    public static String S(org.readium.sdk.android.SpineItem item) {
        java.util.List<String> labels = pageLabels(item);
        return labels.isEmpty() ? null : labels.get(0);
    }

    /** The label of the last page of the open book's page list that lies in that spine item, or null. */
    public static String V(org.readium.sdk.android.SpineItem item) {
        java.util.List<String> labels = pageLabels(item);
        return labels.isEmpty() ? null : labels.get(labels.size() - 1);
    }

    /** The page-list labels whose target (its link without the fragment) is the spine item's file, in order. */
    private static java.util.List<String> pageLabels(org.readium.sdk.android.SpineItem item) {
        java.util.List<String> labels = new java.util.ArrayList<>();
        // No open book gives no labels, so S and V return null.
        if (item == null || app.download.AppContainer.downloadQueue == null
                || app.download.AppContainer.downloadQueue.book == null) {
            return labels;
        }
        org.readium.sdk.android.Package pack = ((org.readium.sdk.android.Container)
                app.download.AppContainer.downloadQueue.book.container).getDefaultPackage();
        org.readium.sdk.android.components.navigation.NavigationTable pages = pack.getPageList();
        String itemPath = stripFragment(item.getHref());
        // Page-list links are relative to the page list's own file, so they are resolved against
        // it before being compared with the spine href.
        collectPageLabels(pages, pages.getSourceHref(), itemPath, labels);
        return labels;
    }

    private static void collectPageLabels(org.readium.sdk.android.components.navigation.NavigationElement element,
            String sourceHref, String itemPath, java.util.List<String> labels) {
        // Depth first, each point before its children, so labels stay in document order; children
        // of non-points are searched too.
        for (org.readium.sdk.android.components.navigation.NavigationElement child : element.getChildren()) {
            if (child instanceof org.readium.sdk.android.components.navigation.NavigationPoint) {
                String content = ((org.readium.sdk.android.components.navigation.NavigationPoint) child).getContent();
                if (content != null && itemPath.equals(stripFragment(resolveHref(sourceHref, content)))) {
                    labels.add(child.getTitle());
                }
            }
            collectPageLabels(child, sourceHref, itemPath, labels);
        }
    }

    /** A link of a navigation document made relative to the package, as spine hrefs are. */
    private static String resolveHref(String sourceHref, String link) {
        if (sourceHref == null || sourceHref.isEmpty()) {
            return link;
        }
        // Example: source nav/toc.xhtml and link ../text/ch1.xhtml#p2 give text/ch1.xhtml#p2; the
        // fragment is kept here and stripped by the caller.
        int slash = sourceHref.lastIndexOf('/');
        String folder = slash < 0 ? "" : sourceHref.substring(0, slash + 1);
        java.util.LinkedList<String> parts = new java.util.LinkedList<>();
        for (String part : (folder + link).split("/")) {
            // A ".." above the package root is dropped rather than kept.
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.removeLast();
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    private static String stripFragment(String href) {
        int hash = href == null ? -1 : href.indexOf('#');
        // String.valueOf turns a null href into the text "null".
        return hash < 0 ? String.valueOf(href) : href.substring(0, hash);
    }

    // The book's resource table. It is a nav element of the book's EPUB 3 navigation document
    // (the document the table of contents comes from), marked epub:type="pelnodex-resources":
    //   <nav epub:type="pelnodex-resources"><ol>
    //     <li><span>Chapter 1</span><ol>
    //       <li><a href="video/v1.json" data-type="pelnodex-open-video" data-icon="img/v1.png">Video</a></li>
    //     </ol></li>
    //   </ol></nav>
    // An li with a nested ol is a heading (a ResourceEntity of type "ol" with the entries under
    // it); an a is a resource: its href and text, its type from data-type, and data-id,
    // data-folio, data-app, data-use-app ("true"), data-icon, data-pdf, data-res-exp,
    // data-external, data-article-type, data-visibility. Links stay as written (relative to the
    // navigation document, the entities' source href). A book without that nav has an empty table.

    /**
     * The book's resource table (a list of type "ol"), or an empty one. chapters and types are
     * filled with the titles of the top headings and the resource types (without
     * "pelnodex-open-"), in order and once each. flat puts every resource right under the root
     * (headings left out); includeCrossBook keeps the links to other books and apps
     * ("pelnodex-open-epub", "pelnodex-open-app"); keepHidden keeps the entries whose
     * data-visibility hides them (the list then hides their rows).
     */
    public static fr.pelnodex.pubreader.data.entity.ResourceEntity d0(java.util.ArrayList chapters, java.util.ArrayList types,
            boolean flat, boolean includeCrossBook, boolean keepHidden) {
        // Every entity carries the navigation document's source href, "" with no open book, since
        // its links are relative to that file.
        fr.pelnodex.pubreader.data.entity.ResourceEntity root = new fr.pelnodex.pubreader.data.entity.ResourceEntity("ol", "",
                openPackage() == null ? "" : openPackage().getTableOfContents().getSourceHref());
        // The caller's lists are cleared even when the book has no resource table.
        chapters.clear();
        types.clear();
        org.w3c.dom.Element list = resourceList();
        if (list != null) {
            // In flat mode headings are still walked, but only their resources are kept, straight
            // under the root.
            readResources(list, root, flat ? root : null, includeCrossBook, keepHidden, types);
            // Only top-level headings become chapters; in flat mode the root holds no headings, so
            // chapters stays empty.
            for (org.readium.sdk.android.components.navigation.NavigationElement child : root.getChildren()) {
                if (((fr.pelnodex.pubreader.data.entity.ResourceEntity) child).isParent() && !chapters.contains(child.getTitle())) {
                    chapters.add(child.getTitle());
                }
            }
        }
        return root;
    }

    /**
     * The table reduced to the top headings named in chapters and the resources whose type (without
     * "pelnodex-open-") is in types; an empty filter or one holding only "" keeps everything.
     * Headings left without entries are dropped. Null for a null table.
     */
    public static fr.pelnodex.pubreader.data.entity.ResourceEntity w(org.readium.sdk.android.components.navigation.NavigationTable table,
            java.util.AbstractList chapters, java.util.AbstractList types) {
        if (table == null) {
            return null;
        }
        fr.pelnodex.pubreader.data.entity.ResourceEntity result = new fr.pelnodex.pubreader.data.entity.ResourceEntity();
        for (org.readium.sdk.android.components.navigation.NavigationElement child : table.getChildren()) {
            fr.pelnodex.pubreader.data.entity.ResourceEntity entry = (fr.pelnodex.pubreader.data.entity.ResourceEntity) child;
            // Top-level resources pass the chapter filter whatever their title; only headings are
            // picked by title.
            if (!entry.isParent() || matches(chapters, entry.getTitle())) {
                // Filtering builds new heading entries, so the table passed in is left as it is.
                fr.pelnodex.pubreader.data.entity.ResourceEntity kept = filterTypes(entry, types);
                if (kept != null) {
                    result.getChildren().add(kept);
                }
            }
        }
        return result;
    }

    /** The resource of the table whose href is href (both taken without leading "../"), or null. */
    public static fr.pelnodex.pubreader.data.entity.ResourceEntity Y(String href) {
        // resources() parses the navigation document again on every call, so this lookup, Z, T and
        // H each cost a full parse.
        String wanted = app.util2.AppUtils.stripParentPrefix(href);
        for (fr.pelnodex.pubreader.data.entity.ResourceEntity resource : resources()) {
            // Resources without a link are skipped, so an empty href never matches them.
            if (!resource.getHref().isEmpty() && app.util2.AppUtils.stripParentPrefix(resource.getHref()).equals(wanted)) {
                return resource;
            }
        }
        return null;
    }

    /** The resource of the table whose PDF file is pdf (both taken without leading "../"), or null. */
    public static fr.pelnodex.pubreader.data.entity.ResourceEntity Z(String pdf) {
        String wanted = app.util2.AppUtils.stripParentPrefix(pdf);
        for (fr.pelnodex.pubreader.data.entity.ResourceEntity resource : resources()) {
            if (!resource.getPdf().isEmpty() && app.util2.AppUtils.stripParentPrefix(resource.getPdf()).equals(wanted)) {
                return resource;
            }
        }
        return null;
    }

    /** The titles of the table's resources by href, as written and without leading "../". */
    public static java.util.Map T() {
        java.util.HashMap<String, String> titles = new java.util.HashMap<>();
        for (fr.pelnodex.pubreader.data.entity.ResourceEntity resource : resources()) {
            if (!resource.getHref().isEmpty()) {
                // Both forms are keys so a lookup with or without the leading "../" finds the
                // title; a later resource with the same href replaces an earlier one's title.
                titles.put(resource.getHref(), resource.getTitle());
                titles.put(app.util2.AppUtils.stripParentPrefix(resource.getHref()), resource.getTitle());
            }
        }
        return titles;
    }

    /** The table's first link to another book or application, or null. */
    public static fr.pelnodex.pubreader.data.entity.ResourceEntity H() {
        for (fr.pelnodex.pubreader.data.entity.ResourceEntity resource : resources()) {
            // Hidden entries count too, since resources() keeps them.
            if ("pelnodex-open-epub".equals(resource.getType()) || "pelnodex-open-app".equals(resource.getType())) {
                return resource;
            }
        }
        return null;
    }

    /** Adds the entries under element to list, each before its own entries. */
    public static void A(org.readium.sdk.android.components.navigation.NavigationElement element, java.util.ArrayList list) {
        // The list is not cleared; entries are appended after what it already holds.
        for (org.readium.sdk.android.components.navigation.NavigationElement child : element.getChildren()) {
            list.add(child);
            A(child, list);
        }
    }

    /** The image of the open book at path (a link of the resource table), or null. */
    public static android.graphics.Bitmap t0(String path) {
        org.readium.sdk.android.PackageResource resource = openPackage() == null ? null
                : openPackage().getResourceAtRelativePath(app.util2.AppUtils.stripParentPrefix(path));
        byte[] data = resource == null ? null : resource.readDataFull();
        // Null also when the bytes are not an image BitmapFactory can decode.
        return data == null ? null : android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The track list of an audio resource, a JSON file of the book:
     * {"name": "title", "entries": ["track1.mp3", ...]} (entries relative to the file's folder).
     */
    public static app.support.RemoteFileList F(String json) {
        // Malformed JSON throws JsonSyntaxException.
        return new com.google.gson.Gson().fromJson(json, app.support.RemoteFileList.class);
    }

    /**
     * A video resource, a JSON file of the book: {"title", "url" (the video, relative to the file's
     * folder), "poster" (an image, same), "autoPlay", "loop", "subtitles": [{"href", "label",
     * "language"}]} (subtitle hrefs relative to the package).
     */
    public static app.support.ReaderPublication f0(String json) {
        return new com.google.gson.Gson().fromJson(json, app.support.ReaderPublication.class);
    }

    private static org.readium.sdk.android.Package openPackage() {
        if (app.download.AppContainer.downloadQueue == null || app.download.AppContainer.downloadQueue.book == null
                || app.download.AppContainer.downloadQueue.book.container == null) {
            return null;
        }
        return ((org.readium.sdk.android.Container) app.download.AppContainer.downloadQueue.book.container).getDefaultPackage();
    }

    /** Every resource of the whole table (headings left out), in order. */
    private static java.util.List<fr.pelnodex.pubreader.data.entity.ResourceEntity> resources() {
        java.util.List<fr.pelnodex.pubreader.data.entity.ResourceEntity> list = new java.util.ArrayList<>();
        for (org.readium.sdk.android.components.navigation.NavigationElement child
                : d0(new java.util.ArrayList(), new java.util.ArrayList(), true, true, true).getChildren()) {
            list.add((fr.pelnodex.pubreader.data.entity.ResourceEntity) child);
        }
        return list;
    }

    /** The ol of the resources nav of the open book's navigation document, or null. */
    private static org.w3c.dom.Element resourceList() {
        org.readium.sdk.android.Package pack = openPackage();
        String source = pack == null ? "" : pack.getTableOfContents().getSourceHref();
        org.readium.sdk.android.PackageResource resource = source.isEmpty() ? null : pack.getResourceAtRelativePath(source);
        byte[] data = resource == null ? null : resource.readDataFull();
        if (data == null) {
            return null;
        }
        try {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed: without it getLocalName returns null and the
            // namespace lookups below find no nav, li or a.
            factory.setNamespaceAware(true);
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            // External DTDs resolve to nothing, so parsing never fetches the XHTML DTD; named
            // entities such as &nbsp; are then undefined, so a document using them fails to parse
            // and gives an empty table.
            builder.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new java.io.StringReader("")));
            org.w3c.dom.NodeList navs = builder.parse(new java.io.ByteArrayInputStream(data))
                    .getElementsByTagNameNS("http://www.w3.org/1999/xhtml", "nav");
            for (int i = 0; i < navs.getLength(); i++) {
                org.w3c.dom.Element nav = (org.w3c.dom.Element) navs.item(i);
                // epub:type is a space-separated list, so the token is looked for among the
                // others. A nav without epub:type gives "" and never matches.
                if (java.util.Arrays.asList(nav.getAttributeNS("http://www.idpf.org/2007/ops", "type").trim().split("\\s+"))
                        .contains("pelnodex-resources")) {
                    // Only the first matching nav counts, and only its first direct ol.
                    return firstChild(nav, "ol");
                }
            }
        } catch (Exception e) {
            // A parse error is printed and gives no table rather than an exception.
            e.printStackTrace();
        }
        return null;
    }

    /** Reads the li of list into parent (resources into flatRoot instead when it is set). */
    private static void readResources(org.w3c.dom.Element list, fr.pelnodex.pubreader.data.entity.ResourceEntity parent,
            fr.pelnodex.pubreader.data.entity.ResourceEntity flatRoot, boolean includeCrossBook, boolean keepHidden,
            java.util.ArrayList types) {
        String source = parent.getSourceHref();
        for (org.w3c.dom.Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Only direct li children count; whitespace text and other elements are skipped.
            if (!(node instanceof org.w3c.dom.Element) || !"li".equals(node.getLocalName())) {
                continue;
            }
            org.w3c.dom.Element item = (org.w3c.dom.Element) node;
            org.w3c.dom.Element subList = firstChild(item, "ol");
            org.w3c.dom.Element link = firstChild(item, "a");
            // A li with a nested ol is a heading even when it also holds an a; that link's
            // attributes are ignored and only its text can serve as the label.
            if (subList != null) {
                org.w3c.dom.Element label = firstChild(item, "span");
                label = label != null ? label : link;
                fr.pelnodex.pubreader.data.entity.ResourceEntity heading = new fr.pelnodex.pubreader.data.entity.ResourceEntity("ol",
                        label == null ? "" : label.getTextContent().trim(), source);
                // The heading is filled before it is attached; in flat mode it is never attached,
                // but its resources already went to flatRoot. Headings emptied by the filters are
                // still kept.
                readResources(subList, heading, flatRoot, includeCrossBook, keepHidden, types);
                if (flatRoot == null) {
                    parent.getChildren().add(heading);
                }
            } else if (link != null) {
                String type = link.getAttribute("data-type");
                String visibility = link.getAttribute("data-visibility");
                // No data-visibility, or "true" in any case, shows the entry; any other value,
                // "false" for one, hides it.
                boolean hidden = !visibility.isEmpty() && !visibility.equalsIgnoreCase("true");
                boolean crossBook = type.equals("pelnodex-open-epub") || type.equals("pelnodex-open-app");
                // Skipped entries add no type to types.
                if ((hidden && !keepHidden) || (crossBook && !includeCrossBook)) {
                    continue;
                }
                fr.pelnodex.pubreader.data.entity.ResourceEntity resource = new fr.pelnodex.pubreader.data.entity.ResourceEntity(type,
                        link.getTextContent().trim(), source);
                resource.setHref(link.getAttribute("href"));
                resource.setId(link.getAttribute("data-id"));
                resource.setFolio(link.getAttribute("data-folio"));
                resource.setApp(link.getAttribute("data-app"));
                // Only "true", in any case, sets it; a missing attribute gives false.
                resource.setUseApp(Boolean.parseBoolean(link.getAttribute("data-use-app")));
                resource.setIcon(link.getAttribute("data-icon"));
                resource.setPdf(link.getAttribute("data-pdf"));
                resource.setResExp(link.getAttribute("data-res-exp"));
                resource.setExternalResource(link.getAttribute("data-external"));
                resource.setArticleType(link.getAttribute("data-article-type"));
                resource.setVisibility(visibility);
                (flatRoot != null ? flatRoot : parent).getChildren().add(resource);
                // Example: "pelnodex-open-video" gives "video". A link without data-type gives ""
                // and adds no type.
                String typeLabel = type.replace("pelnodex-open-", "");
                if (!typeLabel.isEmpty() && !types.contains(typeLabel)) {
                    types.add(typeLabel);
                }
            }
        }
    }

    private static org.w3c.dom.Element firstChild(org.w3c.dom.Element parent, String name) {
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof org.w3c.dom.Element && name.equals(node.getLocalName())) {
                return (org.w3c.dom.Element) node;
            }
        }
        return null;
    }

    /** True when filter is empty, holds only "", or holds value. */
    private static boolean matches(java.util.AbstractList filter, String value) {
        // A null filter matches everything as well.
        return filter == null || filter.isEmpty() || (filter.size() == 1 && "".equals(filter.get(0))) || filter.contains(value);
    }

    /** A copy of entry keeping the resources whose type is in types; null when nothing is left. */
    private static fr.pelnodex.pubreader.data.entity.ResourceEntity filterTypes(fr.pelnodex.pubreader.data.entity.ResourceEntity entry,
            java.util.AbstractList types) {
        if (!entry.isParent()) {
            // Types are compared without the prefix, as d0 lists them.
            return matches(types, entry.getType().replace("pelnodex-open-", "")) ? entry : null;
        }
        fr.pelnodex.pubreader.data.entity.ResourceEntity copy = new fr.pelnodex.pubreader.data.entity.ResourceEntity("ol",
                entry.getTitle(), entry.getSourceHref());
        for (org.readium.sdk.android.components.navigation.NavigationElement child : entry.getChildren()) {
            fr.pelnodex.pubreader.data.entity.ResourceEntity kept = filterTypes((fr.pelnodex.pubreader.data.entity.ResourceEntity) child, types);
            if (kept != null) {
                copy.getChildren().add(kept);
            }
        }
        // Headings left empty are dropped, and so are their parents when nothing else remains.
        return copy.getChildren().isEmpty() ? null : copy;
    }
}
