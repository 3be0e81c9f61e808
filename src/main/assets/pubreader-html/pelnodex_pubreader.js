/*
 * The ReadiumSDK object of the reader and article pages: shows the book's spine items, one at a
 * time, in an iframe served by the app's local server, and reports to the app through
 * window.LauncherUI.
 */
(function () {
    "use strict";

    var state = {
        pkg: null,          // the package JSON (Package.toJSON)
        settings: {},       // SessionStore.toJSON
        spineIndex: -1,     // the spine item shown
        linksDisabled: false,
        widgetSrcShown: true,
        annotations: [],
        searchResults: {}   // idref -> [cfi]
    };

    /* Calls window.LauncherUI.name(args...) when the app gave one. */
    function ui(name) {
        var bridge = window.LauncherUI;
        if (bridge && typeof bridge[name] === "function") {
            bridge[name].apply(bridge, Array.prototype.slice.call(arguments, 1));
        }
    }

    function frame() {
        return document.getElementById("epub-frame");
    }

    function frameDocument() {
        var f = frame();
        try {
            return f && f.contentDocument;
        } catch (e) {
            return null;
        }
    }

    function spineItems() {
        return state.pkg && state.pkg.spine ? state.pkg.spine.items : [];
    }

    function spineIndexOf(idref) {
        var items = spineItems();
        for (var i = 0; i < items.length; i++) {
            if (items[i].idref === idref) {
                return i;
            }
        }
        return -1;
    }

    function currentItem() {
        return spineItems()[state.spineIndex];
    }

    function isRtl() {
        return state.pkg && state.pkg.page_progression_direction === "rtl";
    }

    /* Resolves a relative href against the href of the file it comes from. */
    function resolveHref(href, base) {
        if (!base) {
            return href;
        }
        var parts = base.split("/");
        parts.pop();
        href.split("/").forEach(function (part) {
            if (part === "..") {
                parts.pop();
            } else if (part !== ".") {
                parts.push(part);
            }
        });
        return parts.join("/");
    }

    // ---- CFI: element paths inside a spine item ("/4/2/6", even steps count elements) ----

    function cfiOf(element) {
        var steps = [];
        var node = element;
        while (node && node.parentNode && node.nodeType === 1) {
            var index = 0;
            var sibling = node.parentNode.firstElementChild;
            while (sibling) {
                index++;
                if (sibling === node) {
                    break;
                }
                sibling = sibling.nextElementSibling;
            }
            steps.unshift("/" + (index * 2) + (node.id ? "[" + node.id + "]" : ""));
            node = node.parentNode;
        }
        return steps.join("");
    }

    function elementAt(doc, cfi) {
        if (!doc || !cfi) {
            return null;
        }
        var path = cfi.replace(/^epubcfi\(/, "").replace(/\)$/, "");
        var bang = path.indexOf("!");
        if (bang >= 0) {
            path = path.substring(bang + 1);
        }
        var node = doc;
        var steps = path.split("/");
        for (var i = 0; i < steps.length; i++) {
            var match = /^(\d+)(?:\[([^\]]*)\])?/.exec(steps[i]);
            if (!match) {
                continue;
            }
            if (match[2] && doc.getElementById(match[2])) {
                node = doc.getElementById(match[2]);
                continue;
            }
            var number = parseInt(match[1], 10);
            if (number % 2 !== 0) {
                break;
            }
            var child = node.firstElementChild;
            for (var k = 1; child && k < number / 2; k++) {
                child = child.nextElementSibling;
            }
            if (!child) {
                break;
            }
            node = child;
        }
        return node && node.nodeType === 1 ? node : null;
    }

    /* The first element of the page at the top of the view. */
    function topElement(doc) {
        var element = doc.elementFromPoint(20, 10) || doc.body;
        return element;
    }

    // ---- showing spine items ----

    function applySettings() {
        var doc = frameDocument();
        if (!doc || !doc.body) {
            return;
        }
        if (state.settings.fontSize) {
            doc.body.style.fontSize = state.settings.fontSize + "%";
        }
        if (state.settings.columnGap) {
            doc.body.style.paddingLeft = state.settings.columnGap + "px";
            doc.body.style.paddingRight = state.settings.columnGap + "px";
        }
    }

    function reportPagination() {
        var item = currentItem();
        if (!item) {
            return;
        }
        ui("onPaginationChanged", JSON.stringify({
            isFixedLayout: item.rendition_layout === "pre-paginated" || (state.pkg.rendition_layout === "pre-paginated"),
            spineItemCount: spineItems().length,
            pageProgressionDirection: isRtl() ? "rtl" : "ltr",
            openPages: [{
                spineItemPageIndex: 0,
                spineItemPageCount: 1,
                idref: item.idref,
                spineItemIndex: state.spineIndex
            }]
        }));
    }

    function markResults(doc, idref) {
        (state.searchResults[idref] || []).forEach(function (cfi) {
            var element = elementAt(doc, cfi);
            if (element) {
                element.style.backgroundColor = "#FFF59D";
            }
        });
        state.annotations.forEach(function (annotation) {
            if (annotation.idref === idref && annotation.type === "highlight") {
                var element = elementAt(doc, annotation.cfi);
                if (element) {
                    element.style.backgroundColor = annotation.color || "#FFEB3B";
                }
            }
        });
    }

    function onFrameLoaded(target) {
        var doc = frameDocument();
        var item = currentItem();
        if (!doc || !item) {
            return;
        }
        applySettings();
        doc.addEventListener("click", onFrameClick, true);
        doc.addEventListener("change", onFormChange, true);
        markResults(doc, item.idref);
        if (target && target.cfi) {
            var element = elementAt(doc, target.cfi);
            if (element) {
                element.scrollIntoView();
            }
        } else if (target && target.elementId) {
            var byId = doc.getElementById(target.elementId);
            if (byId) {
                byId.scrollIntoView();
            }
        }
        graphics.attach();
        ui("onContentLoaded");
        if (window.ReadiumSDK.article.active) {
            ui("onArticleLoaded", JSON.stringify({idref: item.idref, title: doc.title || ""}));
        } else {
            reportPagination();
        }
    }

    function openSpineIndex(index, target) {
        var items = spineItems();
        if (index < 0 || index >= items.length) {
            return;
        }
        state.spineIndex = index;
        ui("onContentLoadStart");
        var f = frame();
        f.onload = function () {
            onFrameLoaded(target);
        };
        f.src = "/" + items[index].href;
    }

    function onFrameClick(event) {
        var link = event.target.closest ? event.target.closest("a[href]") : null;
        if (!link) {
            return;
        }
        event.preventDefault();
        if (state.linksDisabled) {
            return;
        }
        var href = link.getAttribute("href");
        if (/^[a-z]+:/i.test(href)) {
            ui("onOpenResource", href, "pelnodex-open-url");
            return;
        }
        reader.openContentUrl(href, currentItem().href);
    }

    function onFormChange(event) {
        var input = event.target;
        var identifier = input.id || input.name;
        if (!identifier) {
            return;
        }
        var item = currentItem();
        ui("onSaveWidgetForm", JSON.stringify({
            id: item.idref + "-" + identifier,
            idref: item.idref,
            layer: state.spineIndex,
            // The app keeps the values of two widget types: check boxes and text fields.
            type: input.type === "checkbox" || input.type === "radio" ? "checkbox" : "textarea",
            identifier: identifier,
            value: input.type === "checkbox" || input.type === "radio" ? String(input.checked) : input.value
        }));
    }

    // ---- ReadiumSDK ----

    var reader = {
        openBook: function (data) {
            state.pkg = data.package;
            state.settings = data.settings || {};
            ui("onReaderInitialized");
            var request = data.openPageRequest || {};
            if (request.idref && request.elementCfi) {
                reader.openSpineItemElementCfi(request.idref, request.elementCfi);
            } else if (request.contentRefUrl) {
                reader.openContentUrl(request.contentRefUrl, request.sourceFileHref);
            } else {
                var index = request.idref ? spineIndexOf(request.idref) : 0;
                openSpineIndex(index < 0 ? 0 : index, null);
            }
        },
        updateSettings: function (settings) {
            state.settings = settings || {};
            applySettings();
            ui("onSettingsApplied");
        },
        openPageLeft: function () {
            openSpineIndex(state.spineIndex + (isRtl() ? 1 : -1), null);
        },
        openPageRight: function () {
            openSpineIndex(state.spineIndex + (isRtl() ? -1 : 1), null);
        },
        openSpineItemPage: function (idref, pageIndex) {
            openSpineIndex(spineIndexOf(idref), null);
        },
        openSpineItemElementCfi: function (idref, cfi) {
            var index = spineIndexOf(idref);
            if (index === state.spineIndex && frameDocument()) {
                var element = elementAt(frameDocument(), cfi);
                if (element) {
                    element.scrollIntoView();
                }
                reportPagination();
            } else {
                openSpineIndex(index, {cfi: cfi});
            }
        },
        openContentUrl: function (href, sourceFileHref) {
            var path = resolveHref(href, sourceFileHref);
            var hash = path.indexOf("#");
            var elementId = hash >= 0 ? path.substring(hash + 1) : null;
            var file = hash >= 0 ? path.substring(0, hash) : path;
            var items = spineItems();
            for (var i = 0; i < items.length; i++) {
                if (items[i].href === file) {
                    openSpineIndex(i, {elementId: elementId});
                    return;
                }
            }
        },
        bookmarkCurrentPage: function () {
            var item = currentItem();
            var doc = frameDocument();
            return JSON.stringify({
                idref: item ? item.idref : null,
                contentCFI: doc && doc.body ? cfiOf(topElement(doc)) : ""
            });
        }
    };

    var annotations = {
        addAnnotation: function (annotation) {
            state.annotations.push(annotation);
            var doc = frameDocument();
            var item = currentItem();
            if (doc && item) {
                markResults(doc, item.idref);
            }
        },
        removeAllAnnotations: function () {
            state.annotations = [];
        },
        requestAnnotationForSelection: function () {
            var doc = frameDocument();
            var item = currentItem();
            var selection = doc ? doc.getSelection() : null;
            if (!selection || selection.rangeCount === 0 || !item) {
                return null;
            }
            var range = selection.getRangeAt(0);
            var start = range.startContainer.nodeType === 1 ? range.startContainer : range.startContainer.parentNode;
            var rect = range.getBoundingClientRect();
            return JSON.stringify({
                idref: item.idref,
                cfi: cfiOf(start),
                annotatedText: selection.toString(),
                content: "",
                x: Math.round(rect.left),
                y: Math.round(rect.top),
                spineItemIndex: state.spineIndex,
                spineItemPageIndex: 0,
                spineItemPageCount: 1
            });
        },
        requestAnnotationForPoint: function (x, y) {
            var doc = frameDocument();
            var item = currentItem();
            if (!doc || !item) {
                return null;
            }
            var element = doc.elementFromPoint(x, y) || doc.body;
            return JSON.stringify({
                idref: item.idref,
                cfi: cfiOf(element),
                annotatedText: "",
                content: "",
                x: x,
                y: y,
                spineItemIndex: state.spineIndex,
                spineItemPageIndex: 0,
                spineItemPageCount: 1
            });
        },
        openAnnotation: function (id) {
            state.annotations.forEach(function (annotation) {
                if (annotation.id === id) {
                    reader.openSpineItemElementCfi(annotation.idref, annotation.cfi);
                }
            });
        },
        closeAnnotation: function () {
        }
    };

    // ---- graphical annotations: shapes drawn on a canvas over the page ----

    var graphics = (function () {
        var shapes = [];
        var mode = "free";
        var editing = false;
        var visible = true;
        var style = {color: "#d01716", alpha: 1, strokeWidth: 3, dash: false, fill: false};
        var canvas = null;
        var current = null;

        function draw() {
            if (!canvas) {
                return;
            }
            var context = canvas.getContext("2d");
            context.clearRect(0, 0, canvas.width, canvas.height);
            if (!visible) {
                return;
            }
            shapes.forEach(function (shape) {
                context.globalAlpha = shape.alpha;
                context.strokeStyle = shape.color;
                context.fillStyle = shape.color;
                context.lineWidth = shape.strokeWidth;
                context.setLineDash(shape.dash ? [8, 6] : []);
                context.beginPath();
                var p = shape.points;
                if (shape.type === "rect") {
                    context.rect(p[0][0], p[0][1], p[1][0] - p[0][0], p[1][1] - p[0][1]);
                } else if (shape.type === "circle") {
                    var r = Math.sqrt(Math.pow(p[1][0] - p[0][0], 2) + Math.pow(p[1][1] - p[0][1], 2));
                    context.arc(p[0][0], p[0][1], r, 0, 2 * Math.PI);
                } else {
                    context.moveTo(p[0][0], p[0][1]);
                    for (var i = 1; i < p.length; i++) {
                        context.lineTo(p[i][0], p[i][1]);
                    }
                }
                if (shape.fill && (shape.type === "rect" || shape.type === "circle")) {
                    context.fill();
                }
                context.stroke();
            });
        }

        function point(event) {
            var box = canvas.getBoundingClientRect();
            return [event.clientX - box.left, event.clientY - box.top];
        }

        function down(event) {
            if (!editing || mode === "selection") {
                return;
            }
            current = {
                type: mode === "rectangle" ? "rect" : mode === "circle" ? "circle" : mode === "line" ? "lineArrow" : "path",
                points: [point(event)],
                color: style.color, alpha: style.alpha, strokeWidth: style.strokeWidth,
                dash: style.dash, fill: style.fill
            };
            shapes.push(current);
        }

        function move(event) {
            if (!current) {
                return;
            }
            if (current.type === "path") {
                current.points.push(point(event));
            } else {
                current.points[1] = point(event);
            }
            draw();
        }

        function up() {
            if (current && current.points.length < 2) {
                current.points.push(current.points[0]);
            }
            current = null;
            draw();
        }

        return {
            attach: function () {
                canvas = document.getElementById("graphics-canvas");
                if (!canvas) {
                    return;
                }
                canvas.width = canvas.clientWidth;
                canvas.height = canvas.clientHeight;
                canvas.onpointerdown = down;
                canvas.onpointermove = move;
                canvas.onpointerup = up;
                canvas.style.pointerEvents = editing ? "auto" : "none";
                var item = currentItem();
                shapes = [];
                draw();
                if (item) {
                    ui("onCanvasCreated", item.idref);
                }
            },
            api: {
                setRectangleMode: function () { mode = "rectangle"; },
                setCircleMode: function () { mode = "circle"; },
                setLineMode: function () { mode = "line"; },
                setFreeMode: function () { mode = "free"; },
                setHighlightMode: function () { mode = "free"; style.alpha = 0.4; style.strokeWidth = 14; },
                setTextMode: function () { mode = "selection"; },
                setSelectionMode: function () { mode = "selection"; },
                setDash: function (dash) { style.dash = !!dash; },
                setFill: function (fill) { style.fill = !!fill; },
                setArrowMode: function (arrowStyle) { style.arrow = arrowStyle; },
                setColor: function (color) { style.color = color; },
                setAlpha: function (alpha) { style.alpha = alpha; },
                setStrokeWidth: function (width) { style.strokeWidth = width; },
                setTextWidth: function (width) { style.textWidth = width; },
                toggleBold: function () { style.bold = !style.bold; },
                toggleItalic: function () { style.italic = !style.italic; },
                toggleUnderline: function () { style.underline = !style.underline; },
                getOpacity: function () { return String(style.alpha); },
                setEditionMode: function (activated) {
                    editing = !!activated;
                    if (canvas) {
                        canvas.style.pointerEvents = editing ? "auto" : "none";
                    }
                },
                toggleCanvasVisibility: function () { visible = !visible; draw(); },
                clearSelection: function () { current = null; },
                deleteSelection: function () { shapes.pop(); draw(); },
                deleteAll: function () { shapes = []; draw(); },
                dispose: function () { editing = false; current = null; },
                loadFromJSON: function (json, authorId) {
                    try {
                        var loaded = JSON.parse(json || "[]");
                        shapes = Array.isArray(loaded) ? loaded : [];
                    } catch (e) {
                        shapes = [];
                    }
                    draw();
                },
                saveToJSONForAndroid: function (id) {
                    return JSON.stringify({idref: id, data: JSON.stringify(shapes)});
                },
                /* The slideshow's page (its slide id): the same as an article. */
                setupMan: function (id) {
                    ui("onCanvasCreated", id);
                },
                setupManForArticle: function (id) {
                    ui("onCanvasCreated", id);
                }
            }
        };
    })();

    window.ReadiumSDK = {
        reader: reader,
        annotations: annotations,
        graphicalAnnotations: graphics.api,
        article: {
            active: false,
            navigation: [],
            init: function (data) {
                this.active = true;
                state.pkg = data.package;
                state.settings = data.settings || {};
                this.navigation = data.navigation || [];
                openSpineIndex(Math.max(0, spineIndexOf(data.idref)), null);
            },
            openArticleLeft: function () {
                this.step(isRtl() ? 1 : -1);
            },
            openArticleRight: function () {
                this.step(isRtl() ? -1 : 1);
            },
            step: function (delta) {
                var item = currentItem();
                var position = item ? this.navigation.indexOf(item.idref) : -1;
                var next = this.navigation[position + delta];
                if (position >= 0 && next) {
                    openSpineIndex(spineIndexOf(next), null);
                }
            }
        },
        search: {
            addSearchResult: function (idref, cfis) {
                state.searchResults[idref] = cfis || [];
                var item = currentItem();
                if (item && item.idref === idref) {
                    markResults(frameDocument(), idref);
                }
            }
        },
        tocHighlighting: {
            /* The TOC file the current spine item is, or else the last one before it. */
            getClosestSrcHref: function (srcHrefs) {
                var items = spineItems();
                for (var i = state.spineIndex; i >= 0; i--) {
                    if (srcHrefs.indexOf(items[i].href) >= 0) {
                        return items[i].href;
                    }
                }
                return "";
            },
            /* The last TOC anchor of the current file above the top of the view. */
            getClosestAnchorId: function (anchorIds) {
                var doc = frameDocument();
                var found = "";
                if (!doc) {
                    return found;
                }
                anchorIds.forEach(function (id) {
                    var element = doc.getElementById(id);
                    if (element && element.getBoundingClientRect().top <= 10) {
                        found = id;
                    }
                });
                return found || (anchorIds.length ? anchorIds[0] : "");
            }
        },
        widget: {
            addWidget: function (annotation) {
                var doc = frameDocument();
                var input = doc ? doc.getElementById(annotation.widgetId) : null;
                if (input) {
                    if (input.type === "checkbox" || input.type === "radio") {
                        input.checked = annotation.widgetValue === "true";
                    } else {
                        input.value = annotation.widgetValue || "";
                    }
                }
            },
            /* Shows or hides the answers (elements of class pelnodex-widget-src). */
            toggleWidgetSrc: function () {
                state.widgetSrcShown = !state.widgetSrcShown;
                var doc = frameDocument();
                if (doc) {
                    Array.prototype.forEach.call(doc.querySelectorAll(".pelnodex-widget-src"), function (element) {
                        element.style.visibility = state.widgetSrcShown ? "" : "hidden";
                    });
                }
                ui("onWidgetToggled", state.widgetSrcShown);
            }
        },
        disableLinks: {
            disableLinks: function () {
                state.linksDisabled = true;
            }
        },
        frogToolbar: {
            /* The accessibility toolbar comes with the book's own script (frogindexjs); nothing
               more is needed from this page. */
            enableFrogToolbar: function () {
            }
        }
    };

    /* The reader page's reading system, handed to each book page (readium_set_epubReadingSystem). */
    navigator.epubReadingSystem = {
        name: "PubReader",
        version: "1.0",
        layoutStyle: "scrolling",
        hasFeature: function (feature) {
            return feature === "dom-manipulation" || feature === "layout-changes";
        }
    };
})();
