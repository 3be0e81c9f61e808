// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.util.ResourceInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A package document (OPF) of an opened EPUB: metadata, manifest, spine, navigation tables and
 * access to the files of the archive.
 *
 * Paths given to this class are relative to the base path (the folder of the package
 * document), as hrefs in the package document are; they may be percent-encoded. Values the
 * book does not declare are empty strings.
 *
 * Metadata meta elements are read in both forms: EPUB 3 {@code <meta property="p:key">value</meta>}
 * and EPUB 2 {@code <meta name="p:key" content="value"/>}; getProperty(p, key) returns the value.
 */
public final class Package {
    private static final String OPF_NS = "http://www.idpf.org/2007/opf";
    private static final String DC_NS = "http://purl.org/dc/elements/1.1/";
    private static final String XHTML_NS = "http://www.w3.org/1999/xhtml";
    private static final String OPS_NS = "http://www.idpf.org/2007/ops";
    private static final String NCX_NS = "http://www.daisy.org/z3986/2005/ncx/";

    private final ZipFile zip;
    private final String basePath;
    private String packageId = "";
    private String isbn = "";
    private final List<String> publishers = new ArrayList<>();
    private final Map<String, String> properties = new HashMap<>();
    private final Map<String, ManifestItem> manifestById = new LinkedHashMap<>();
    private final Map<String, ManifestItem> manifestByPath = new HashMap<>();
    private final List<SpineItem> spine = new ArrayList<>();
    private final Map<String, SpineItem> spineById = new HashMap<>();
    private String pageProgressionDirection = "";
    private NavigationTable tableOfContents = new NavigationTable("toc", "", "");
    private NavigationTable pageList = new NavigationTable("page-list", "", "");

    Package(ZipFile zip, String opfPath) throws IOException {
        this.zip = zip;
        this.basePath = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
        Document opf = EPub3.parseXml(zip, opfPath);
        if (opf == null) {
            throw new IOException("Package document not found: " + opfPath);
        }
        Element root = opf.getDocumentElement();
        readMetadata(root);
        Element manifest = first(root, OPF_NS, "manifest");
        if (manifest != null) {
            for (Element item : children(manifest, "item")) {
                ManifestItem manifestItem = new ManifestItem(item.getAttribute("id"), item.getAttribute("href"),
                        item.getAttribute("media-type"), item.getAttribute("properties"));
                manifestById.put(manifestItem.id, manifestItem);
                manifestByPath.put(resolve(basePath, manifestItem.getHref()), manifestItem);
            }
        }
        Element spineElement = first(root, OPF_NS, "spine");
        if (spineElement != null) {
            pageProgressionDirection = spineElement.getAttribute("page-progression-direction");
            for (Element itemref : children(spineElement, "itemref")) {
                String idRef = itemref.getAttribute("idref");
                ManifestItem item = manifestById.get(idRef);
                if (item == null) {
                    EPub3.warn("Spine item " + idRef + " is not in the manifest");
                    continue;
                }
                SpineItem spineItem = new SpineItem(idRef, item, !itemref.getAttribute("linear").equals("no"),
                        itemref.getAttribute("properties"));
                spine.add(spineItem);
                spineById.put(idRef, spineItem);
            }
        }
        readNavigation(spineElement == null ? "" : spineElement.getAttribute("toc"));
        setSpineTitles();
    }

    /** The folder of the package document inside the archive, with a trailing "/", or "". */
    public String getBasePath() {
        return basePath;
    }

    /** The package's unique identifier. */
    public String getPackageID() {
        return packageId;
    }

    /** The ISBN among the identifiers, or else the unique identifier; without "urn:isbn:". */
    public String getIsbn() {
        return isbn;
    }

    public List<String> getPublishers() {
        return publishers;
    }

    /** The value of the metadata property prefix:key, or null. */
    public String getProperty(String prefix, String key) {
        return properties.get(prefix + ":" + key);
    }

    /** The pelnodex:obfuscation property ("1", "1.2", ...), or "". */
    public String getPelnodexObfuscation() {
        return value(getProperty("pelnodex", "obfuscation"));
    }

    /** True when the pelnodex:showHideWidgetSrc property is "true". */
    public boolean getPelnodexShowHideWidgetSrc() {
        return Boolean.parseBoolean(getProperty("pelnodex", "showHideWidgetSrc"));
    }

    public String getRenditionLayout() {
        return value(properties.get("rendition:layout"));
    }

    public String getRenditionFlow() {
        return value(properties.get("rendition:flow"));
    }

    public String getRenditionOrientation() {
        return value(properties.get("rendition:orientation"));
    }

    public String getRenditionSpread() {
        return value(properties.get("rendition:spread"));
    }

    /** "ltr", "rtl", "default" or "". */
    public String getPageProgressionDirection() {
        return pageProgressionDirection;
    }

    public List<SpineItem> getSpineItems() {
        return spine;
    }

    /** The spine item with that idref, or null. */
    public SpineItem getSpineItem(String idRef) {
        return spineById.get(idRef);
    }

    /** The manifest item at that path, or null. */
    public ManifestItem getManifestItem(String relativePath) {
        return manifestByPath.get(resolve(basePath, relativePath));
    }

    /** Never null: a table without entries when the book has none. */
    public NavigationTable getTableOfContents() {
        return tableOfContents;
    }

    /** Never null: a table without entries when the book has none. */
    public NavigationTable getPageList() {
        return pageList;
    }

    /** The file of the archive at that path, or null. */
    public PackageResource getResourceAtRelativePath(String relativePath) {
        ZipEntry entry = entry(relativePath);
        return entry == null ? null : new PackageResource(zip, entry);
    }

    /** The uncompressed size of the file at that path, -1 when there is no such file. */
    public long getArchiveInfoSize(String relativePath) {
        ZipEntry entry = entry(relativePath);
        return entry == null ? -1 : entry.getSize();
    }

    /** A stream over the file at that path, or null. See PackageResource.getInputStream. */
    public ResourceInputStream getInputStream(String relativePath, boolean isRange) {
        PackageResource resource = getResourceAtRelativePath(relativePath);
        return resource == null ? null : resource.getInputStream(isRange);
    }

    /**
     * The package for the reader page. Resources are served from the root of the reader's
     * server, which maps to the base path, so rootUrl is "/" and spine hrefs are relative to it.
     */
    public JSONObject toJSON() {
        try {
            JSONArray items = new JSONArray();
            for (SpineItem item : spine) {
                items.put(item.json());
            }
            JSONObject spineJson = new JSONObject();
            spineJson.put("items", items);
            spineJson.put("direction", pageProgressionDirection);
            JSONObject json = new JSONObject();
            json.put("rootUrl", "/");
            json.put("rendition_layout", getRenditionLayout());
            json.put("rendition_flow", getRenditionFlow());
            json.put("rendition_orientation", getRenditionOrientation());
            json.put("rendition_spread", getRenditionSpread());
            json.put("page_progression_direction", pageProgressionDirection);
            json.put("spine", spineJson);
            // The media overlay is always an empty object here, so the reader page gets no
            // narration data, unlike the Readium SDK, which fills this entry from the book's SMIL
            // media overlays.
            json.put("media_overlay", new JSONObject());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void readMetadata(Element root) {
        Element metadata = first(root, OPF_NS, "metadata");
        if (metadata == null) {
            return;
        }
        Map<String, String> identifierTypes = new HashMap<>();
        for (Element meta : descendants(metadata, OPF_NS, "meta")) {
            String property = meta.getAttribute("property");
            String refines = meta.getAttribute("refines");
            if (!refines.isEmpty()) {
                if (property.equals("identifier-type")) {
                    identifierTypes.put(refines.substring(refines.indexOf('#') + 1), text(meta));
                }
            } else if (!property.isEmpty()) {
                properties.put(property, text(meta));
            } else if (!meta.getAttribute("name").isEmpty()) {
                properties.put(meta.getAttribute("name"), meta.getAttribute("content"));
            }
        }
        String uniqueId = root.getAttribute("unique-identifier");
        for (Element identifier : descendants(metadata, DC_NS, "identifier")) {
            String value = text(identifier);
            String id = identifier.getAttribute("id");
            if (packageId.isEmpty() || (!uniqueId.isEmpty() && id.equals(uniqueId))) {
                packageId = value;
            }
            String type = identifierTypes.containsKey(id) ? identifierTypes.get(id) : "";
            boolean isIsbn = identifier.getAttributeNS(OPF_NS, "scheme").equalsIgnoreCase("isbn")
                    || identifier.getAttribute("scheme").equalsIgnoreCase("isbn")
                    || type.equals("15") || type.equalsIgnoreCase("isbn")
                    || value.toLowerCase().startsWith("urn:isbn:");
            if (isIsbn && isbn.isEmpty()) {
                isbn = stripIsbnPrefix(value);
            }
        }
        if (isbn.isEmpty()) {
            isbn = stripIsbnPrefix(packageId);
        }
        for (Element publisher : descendants(metadata, DC_NS, "publisher")) {
            publishers.add(text(publisher));
        }
    }

    /** Reads the EPUB 3 navigation document, then the NCX for the tables still missing. */
    private void readNavigation(String ncxId) throws IOException {
        ManifestItem nav = null;
        ManifestItem ncx = manifestById.get(ncxId);
        for (ManifestItem item : manifestById.values()) {
            if (nav == null && Arrays.asList(item.properties.trim().split("\\s+")).contains("nav")) {
                nav = item;
            }
            if (ncx == null && item.getMediaType().equals("application/x-dtbncx+xml")) {
                ncx = item;
            }
        }
        if (nav != null) {
            Document document = readNavigationDocument(nav);
            if (document != null) {
                NodeList navs = document.getElementsByTagNameNS(XHTML_NS, "nav");
                for (int i = 0; i < navs.getLength(); i++) {
                    readNav((Element) navs.item(i), nav.getHref());
                }
            }
        }
        if (ncx != null && (tableOfContents.getChildren().isEmpty() || pageList.getChildren().isEmpty())) {
            Document document = readNavigationDocument(ncx);
            if (document != null) {
                readNcx(document, ncx.getHref());
            }
        }
    }

    private Document readNavigationDocument(ManifestItem item) throws IOException {
        String problem;
        try {
            Document document = EPub3.parseXml(zip, resolve(basePath, item.getHref()));
            if (document != null) {
                return document;
            }
            problem = "Navigation document not found: " + item.getHref();
        } catch (IOException e) {
            problem = e.getMessage();
        }
        EPub3.warn(problem);
        return null;
    }

    private void readNav(Element nav, String sourceHref) {
        List<String> types = Arrays.asList(nav.getAttributeNS(OPS_NS, "type").trim().split("\\s+"));
        String type = types.contains("toc") ? "toc" : types.contains("page-list") ? "page-list" : null;
        if (type == null) {
            return;
        }
        String title = "";
        Element list = null;
        for (Element child : children(nav, null)) {
            if (child.getLocalName().matches("h[1-6]") && title.isEmpty()) {
                title = text(child);
            } else if (child.getLocalName().equals("ol") && list == null) {
                list = child;
            }
        }
        NavigationTable table = new NavigationTable(type, title, sourceHref);
        if (list != null) {
            readNavList(list, table);
        }
        if (type.equals("toc")) {
            tableOfContents = table;
        } else {
            pageList = table;
        }
    }

    private static void readNavList(Element list, NavigationElement parent) {
        for (Element li : children(list, "li")) {
            Element label = null;
            Element subList = null;
            for (Element child : children(li, null)) {
                String name = child.getLocalName();
                if (label == null && (name.equals("a") || name.equals("span"))) {
                    label = child;
                } else if (subList == null && name.equals("ol")) {
                    subList = child;
                }
            }
            String title = label == null ? "" : text(label);
            NavigationElement element = label != null && label.hasAttribute("href")
                    ? new NavigationPoint(title, label.getAttribute("href"))
                    : new NavigationElement(title);
            parent.getChildren().add(element);
            if (subList != null) {
                readNavList(subList, element);
            }
        }
    }

    private void readNcx(Document ncx, String sourceHref) {
        Element navMap = first(ncx.getDocumentElement(), NCX_NS, "navMap");
        if (navMap != null && tableOfContents.getChildren().isEmpty()) {
            tableOfContents = new NavigationTable("toc", ncxLabel(navMap), sourceHref);
            readNavPoints(navMap, tableOfContents);
        }
        Element targets = first(ncx.getDocumentElement(), NCX_NS, "pageList");
        if (targets != null && pageList.getChildren().isEmpty()) {
            pageList = new NavigationTable("page-list", ncxLabel(targets), sourceHref);
            for (Element target : children(targets, "pageTarget")) {
                pageList.getChildren().add(new NavigationPoint(ncxLabel(target), ncxContent(target)));
            }
        }
    }

    private static void readNavPoints(Element parent, NavigationElement node) {
        for (Element point : children(parent, "navPoint")) {
            NavigationPoint child = new NavigationPoint(ncxLabel(point), ncxContent(point));
            node.getChildren().add(child);
            readNavPoints(point, child);
        }
    }

    private static String ncxLabel(Element element) {
        Element label = child(element, "navLabel");
        Element labelText = label == null ? null : child(label, "text");
        return labelText == null ? "" : text(labelText);
    }

    private static String ncxContent(Element element) {
        Element content = child(element, "content");
        return content == null ? "" : content.getAttribute("src");
    }

    /** Gives each spine item the title of the first table of contents entry pointing at it. */
    private void setSpineTitles() {
        List<NavigationElement> entries = new ArrayList<>();
        flatten(tableOfContents, entries);
        String source = resolve(basePath, tableOfContents.getSourceHref());
        String sourceDir = source.substring(0, source.lastIndexOf('/') + 1);
        Map<String, String> titles = new HashMap<>();
        for (NavigationElement entry : entries) {
            if (entry instanceof NavigationPoint) {
                String content = ((NavigationPoint) entry).getContent();
                int hash = content.indexOf('#');
                String path = resolve(sourceDir, hash >= 0 ? content.substring(0, hash) : content);
                if (!titles.containsKey(path)) {
                    titles.put(path, entry.getTitle());
                }
            }
        }
        for (SpineItem item : spine) {
            String title = titles.get(resolve(basePath, item.getHref()));
            item.title = title == null ? "" : title;
        }
    }

    private static void flatten(NavigationElement element, List<NavigationElement> list) {
        for (NavigationElement child : element.getChildren()) {
            list.add(child);
            flatten(child, list);
        }
    }

    private ZipEntry entry(String relativePath) {
        return relativePath == null ? null : zip.getEntry(resolve(basePath, relativePath));
    }

    /**
     * The archive path of href (percent-decoded) taken relative to the folder dir (empty or
     * ending with "/"), with "." and ".." segments folded.
     */
    static String resolve(String dir, String href) {
        String path = decode(href == null ? "" : href);
        path = path.startsWith("/") ? path : dir + path;
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                segments.add(segment);
            }
        }
        StringBuilder result = new StringBuilder();
        for (String segment : segments) {
            result.append(result.length() == 0 ? "" : "/").append(segment);
        }
        return result.toString();
    }

    private static String decode(String href) {
        if (href.indexOf('%') < 0) {
            return href;
        }
        try {
            return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return href;
        }
    }

    private static String stripIsbnPrefix(String value) {
        return value.toLowerCase().startsWith("urn:isbn:") ? value.substring("urn:isbn:".length()) : value;
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }

    /** The text content with runs of white space collapsed. */
    private static String text(Element element) {
        return element.getTextContent().replaceAll("\\s+", " ").trim();
    }

    /** The child elements with that local name, or all child elements when name is null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> descendants(Element parent, String namespace, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagNameNS(namespace, name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static Element first(Element parent, String namespace, String name) {
        List<Element> found = descendants(parent, namespace, name);
        return found.isEmpty() ? null : found.get(0);
    }
}
