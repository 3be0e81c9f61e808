/*
 * Converts annotations between the domain Annotation, the stored AnnotationEntity and the
 * server-side AnnotationEntityWeb, with no state of its own. Private switch helpers map each enum
 * (annotation type, widget type, origin) between the models, and the public transform methods copy
 * fields through them. The web direction also moves text between content, annotatedText and
 * graphicData depending on the type, and asks the shared AppContainer.syncState for the slide an
 * annotation points at. The list methods call the single-item methods and drop null results.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import android.text.TextUtils;

import app.annotation.AnnotationRepository;
import app.download.AppContainer;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.Annotation;
import app.model.AnnotationType;
import app.model.DisplayMode;
import app.model.FormFieldType;
import app.model.Slide;
import app.model.SlideType;

/**
 * Mapper class used in order to convert {@link AnnotationEntity} data object to/from {@link Annotation}
 * and {@link AnnotationEntityWeb}
 */
public class AnnotationEntityDataMapper implements DataMapper<Annotation, AnnotationEntity> {

    /**
     * Maps each stored type to the domain type of the same name; any other constant becomes
     * UNKNOWN. A null type throws NullPointerException, as a switch on a null enum does.
     */
    private AnnotationType convertType(AnnotationEntity.Type type) {
        switch (type) {
            case TEXT:
                return AnnotationType.TEXT;
            case AUDIO:
                return AnnotationType.AUDIO;
            case BOOKMARK:
                return AnnotationType.BOOKMARK;
            case HIGHLIGHT:
                return AnnotationType.HIGHLIGHT;
            case UNDERLINE:
                return AnnotationType.UNDERLINE;
            case GRAPHICAL:
                return AnnotationType.GRAPHICAL;
            case WIDGET:
                return AnnotationType.WIDGET;
            default:
                return AnnotationType.UNKNOWN;
        }
    }

    /**
     * Inverse of the mapping above, with the same UNKNOWN fallback for constants that are not
     * listed.
     */
    private AnnotationEntity.Type convertType(AnnotationType type) {
        switch (type) {
            case TEXT:
                return AnnotationEntity.Type.TEXT;
            case AUDIO:
                return AnnotationEntity.Type.AUDIO;
            case BOOKMARK:
                return AnnotationEntity.Type.BOOKMARK;
            case HIGHLIGHT:
                return AnnotationEntity.Type.HIGHLIGHT;
            case UNDERLINE:
                return AnnotationEntity.Type.UNDERLINE;
            case GRAPHICAL:
                return AnnotationEntity.Type.GRAPHICAL;
            case WIDGET:
                return AnnotationEntity.Type.WIDGET;
            default:
                return AnnotationEntity.Type.UNKNOWN;
        }
    }

    /**
     * The web enum spells the graphical type GRAPHIC, so GRAPHICAL maps to GRAPHIC here and is
     * sent as "graphic" once lowercased.
     */
    private AnnotationEntityWeb.Type convertTypeWeb(AnnotationType type)
    {
        switch (type) {
            case TEXT:
                return AnnotationEntityWeb.Type.TEXT;
            case AUDIO:
                return AnnotationEntityWeb.Type.AUDIO;
            case BOOKMARK:
                return AnnotationEntityWeb.Type.BOOKMARK;
            case HIGHLIGHT:
                return AnnotationEntityWeb.Type.HIGHLIGHT;
            case UNDERLINE:
                return AnnotationEntityWeb.Type.UNDERLINE;
            case GRAPHICAL:
                return AnnotationEntityWeb.Type.GRAPHIC;
            case WIDGET:
                return AnnotationEntityWeb.Type.WIDGET;
            default:
                return AnnotationEntityWeb.Type.UNKNOWN;
        }
    }

    /**
     * Maps GRAPHIC back to GRAPHICAL, undoing convertTypeWeb. This is the only public converter,
     * and unlisted constants become UNKNOWN.
     */
    public AnnotationType convertTypeAnnotation(AnnotationEntityWeb.Type type)
    {
        switch (type) {
            case TEXT:
                return AnnotationType.TEXT;
            case AUDIO:
                return AnnotationType.AUDIO;
            case BOOKMARK:
                return AnnotationType.BOOKMARK;
            case HIGHLIGHT:
                return AnnotationType.HIGHLIGHT;
            case UNDERLINE:
                return AnnotationType.UNDERLINE;
            case GRAPHIC:
                return AnnotationType.GRAPHICAL;
            case WIDGET:
                return AnnotationType.WIDGET;
            default:
                return AnnotationType.UNKNOWN;
        }
    }

    /**
     * Only TEXTAREA and CHECKBOX carry over, and every other widget type becomes
     * FormFieldType.UNKNOWN.
     */
    private FormFieldType convertType(AnnotationEntity.WidgetType widgetType) {
        switch (widgetType) {
            case TEXTAREA:
                return FormFieldType.TEXTAREA;
            case CHECKBOX:
                return FormFieldType.CHECKBOX;
            default:
                return FormFieldType.UNKNOWN;
        }
    }

    private AnnotationEntity.WidgetType convertType(FormFieldType formFieldType) {
        switch (formFieldType) {
            case TEXTAREA:
                return AnnotationEntity.WidgetType.TEXTAREA;
            case CHECKBOX:
                return AnnotationEntity.WidgetType.CHECKBOX;
            default:
                return AnnotationEntity.WidgetType.UNKNOWN;
        }
    }

    /**
     * Unlike the type converters, unmatched origins fall back to READER rather than to an unknown
     * value.
     */
    private DisplayMode convertOrigin(AnnotationEntity.Origin origin) {
        switch (origin) {
            case READER:
                return DisplayMode.READER;
            case SLIDESHOW:
                return DisplayMode.SLIDESHOW;
            case COMPARATOR:
                return DisplayMode.COMPARATOR;
            default:
                return DisplayMode.READER;
        }
    }

    /**
     * Mirrors convertOrigin above, and transformToEntityWeb also uses it to build the origin
     * string sent to the server.
     */
    private AnnotationEntity.Origin convertOrigin(DisplayMode displayMode) {
        switch (displayMode) {
            case READER:
                return AnnotationEntity.Origin.READER;
            case SLIDESHOW:
                return AnnotationEntity.Origin.SLIDESHOW;
            case COMPARATOR:
                return AnnotationEntity.Origin.COMPARATOR;
            default:
                return AnnotationEntity.Origin.READER;
        }
    }

    /**
     * Builds a domain Annotation from a stored row, or returns null for a null entity.
     */
    @Override
    public Annotation transform(AnnotationEntity entity) {
        Annotation annotation = null;

        if (null != entity) {
            annotation = new Annotation(entity.getBookId());
            annotation.author = entity.getAuthorId();
            annotation.id = entity.getAnnotationId();
            annotation.serverId = entity.getServerId();
            annotation.type = this.convertType(entity.getType());
            annotation.origin = this.convertOrigin(entity.getOrigin());
            // Copies the creation date into a new Date so the annotation does not share the
            // entity's mutable instance. This reads getCreationDate() without a null check.
            annotation.createdAt = new Date(entity.getCreationDate()
                    .getTime());
            annotation.modifiedAt = entity
                    .getModificationDate();
            annotation.deleted = entity.isDeleted();
            annotation.idRef = entity.getSpineItemIdRef();
            annotation.layer = entity.getSpineItemIndex();
            annotation.cfi = entity.getCfi();
            annotation.x = entity.getPositionX();
            annotation.y = entity.getPositionY();
            // A null color becomes the fixed default color string, while null annotatedText and
            // content become empty strings. For example, a stored highlight with no color comes
            // back with the default color.
            annotation.color = entity.getColor() != null ? entity.getColor() : "#d01716";
            annotation.annotatedText = entity.getAnnotatedText() != null ? entity.getAnnotatedText() : "";
            annotation.content = entity.getContent() != null ? entity.getContent() : "";
            annotation.slideId = entity.getSlideId();

            annotation.widgetType = this.convertType(entity.getWidgetType());
            // widgetId and widgetValue are copied only for a known widget type. Otherwise they
            // keep whatever the Annotation constructor set.
            if (entity.getWidgetType() != AnnotationEntity.WidgetType.UNKNOWN) {
                annotation.widgetId = entity.getWidgetId();
                annotation.widgetValue = entity.getWidgetValue();
            }
            // The stored audio path is carried in the annotation's tags field, and
            // transformToEntity writes it back the same way.
            annotation.tags = entity.getAudioPath();
        }
        return annotation;
    }

    /**
     * Builds a storage entity from a domain Annotation, or returns null for a null annotation.
     */
    @Override
    public AnnotationEntity transformToEntity(Annotation annotation) {
        AnnotationEntity annotationEntity = null;
        if (null != annotation) {
            annotationEntity = new AnnotationEntity();
            annotationEntity.setAnnotationId(annotation.id);
            annotationEntity.setServerId(annotation.serverId);
            annotationEntity.setBookId(annotation.book);
            annotationEntity.setCreationDate(annotation.createdAt);
            annotationEntity
                    .setModificationDate(annotation.modifiedAt);
            annotationEntity.setDeleted(annotation.deleted);
            annotationEntity.setAuthorId(annotation.author);
            annotationEntity.setBookId(annotation.book);
            annotationEntity.setType(this.convertType(annotation.type));
            annotationEntity
                    .setOrigin(this.convertOrigin(annotation.origin));
            // Replaces the creation date set a few lines earlier with a copy, so the entity ends
            // up with its own Date instance. This dereferences createdAt, so a null creation date
            // throws here.
            annotationEntity.setCreationDate(new Date(annotation
                    .createdAt.getTime()));
            annotationEntity.setSpineItemIdRef(annotation.idRef);
            annotationEntity.setSpineItemIndex(annotation.layer);
            annotationEntity.setCfi(annotation.cfi);
            annotationEntity.setPositionX(annotation.x);
            annotationEntity.setPositionY(annotation.y);
            annotationEntity.setColor(annotation.color);
            annotationEntity.setAnnotatedText(annotation.annotatedText);
            annotationEntity.setContent(annotation.content);
            annotationEntity.setSlideId(annotation.slideId);
            annotationEntity.setWidgetType(this.convertType(annotation.widgetType));
            annotationEntity.setWidgetId(annotation.widgetId);
            annotationEntity.setWidgetValue(annotation.widgetValue);
            annotationEntity.setAudioPath(annotation.tags);

        }
        return annotationEntity;
    }

    /**
     * Builds a domain Annotation from a server record. existingAnnotationId, when non-null, keeps
     * the local id already linked to this server id. When it is null, AnnotationRepository mints a
     * fresh id for the book.
     */
    public Annotation transformFromEntityWeb(AnnotationEntityWeb entity,
                                             String epubIdentifier, String authorId, String existingAnnotationId) {
        Annotation annotation = null;
        if (null != entity) {
            // Gestion AnnotationId qui est l'id local
            annotation = new Annotation(epubIdentifier);
            annotation.author = authorId;
            // prendre AnnotationId si déjà rattaché à un serverId
            if (null == existingAnnotationId) {
                // sinon créer en un localement
                annotation.id = AnnotationRepository.newAnnotationId(annotation.book);
            } else {
                //conserver l'annotationId existant
                annotation.id = existingAnnotationId;
            }
            annotation.serverId = entity.getId();
            // The server sends the type as text, so it is uppercased and parsed with valueOf. A
            // string that matches no constant makes valueOf throw IllegalArgumentException.
            annotation.type = this.convertTypeAnnotation(AnnotationEntityWeb.Type.valueOf(entity.getType().toUpperCase()));

            // The origin string is resolved by DisplayMode.fromName, not by the convertOrigin
            // helpers.
            annotation.origin = DisplayMode.fromName(entity.getOrigin());
            annotation.modifiedAt = entity.getModificationDate();
            annotation.deleted = entity.isDeleted();

            if (null != entity.getIdref() && !entity.getIdref().isEmpty()) {
                annotation.idRef = entity.getIdref();
            } else {
                annotation.idRef = "";
            }
            // The server may send the literal text "null" for a missing CFI, in any case. Both
            // that and a real null become an empty string.
            if (null != entity.getCfi() && !entity.getCfi().equalsIgnoreCase("null")) {
                annotation.cfi = entity.getCfi();
            } else {
                annotation.cfi = "";
            }

            // This undoes the field shuffling in transformToEntityWeb. A "graphic" record keeps
            // its drawing in graphicData, and a "bookmark" record keeps its label in
            // annotatedText. Each of these is moved back into content.
            if (entity.getType().equalsIgnoreCase(AnnotationEntityWeb.Type.GRAPHIC.name()))
            {
                annotation.content = entity.getGraphicData();
            }
            else if (entity.getType().equalsIgnoreCase(AnnotationEntityWeb.Type.BOOKMARK.name()))
            {
                annotation.content = entity.getAnnotatedText();
            }
            else
            {
                annotation.content = entity.getContent();
            }
            // A null spine index leaves layer at its constructor value instead of failing on
            // unboxing.
            if (entity.getSpineItemIndex() != null)
            {
                annotation.layer = entity.getSpineItemIndex();
            }
            // Missing coordinates default to 0, which also avoids unboxing a null Integer.
            annotation.x = entity.getPositionX() == null ? 0 : entity.getPositionX();
            annotation.y = entity.getPositionY() == null ? 0 : entity.getPositionY();
            annotation.color = entity.getColor();
            annotation.annotatedText = entity.getAnnotatedText();
            annotation.slideId = entity.getSlideId();

            // Slide annotations take their spine reference from the slide
            if (null != entity.getSlideId() && !entity.getSlideId().isEmpty()) {
                // For BLANK, ZOOM_CORRECTED, ZOOM and ARTICLE slides, the slide's own idRef
                // replaces the one from the server. If no slide is found, or its type is null or
                // another type, the server value stays.
                Slide slide = AppContainer.syncState.findSlideById(entity.getSlideId());

                if (null != slide && null != slide.type && slide.type.equals(SlideType.BLANK) ) {
                    annotation.idRef = slide.idRef;
                } else if ( null != slide && null != slide.type && (slide.type.equals(SlideType.ZOOM_CORRECTED) || slide.type.equals(SlideType.ZOOM) || slide.type.equals(SlideType.ARTICLE))) {
                    annotation.idRef = slide.idRef;
                }
            }

            // The widget type is parsed only when it is non-empty and is not "unknown" in any
            // case. For example, "checkbox" becomes CHECKBOX, and then the widget id and value are
            // copied.
            if (!TextUtils.isEmpty(entity.getWidgetType()) && !FormFieldType.UNKNOWN.toString().equalsIgnoreCase(entity.getWidgetType())) {
                annotation.widgetType = FormFieldType.valueOf(entity.getWidgetType().toUpperCase());
                annotation.widgetId = entity.getWidgetId();
                annotation.widgetValue = entity.getWidgetValue();
            }

            annotation.tags = entity.getAudioPath();
        }
        return annotation;
    }


    /**
     * Builds the server representation of an annotation. Type and origin are sent as lowercased
     * enum strings, and content is spread over several fields depending on the type.
     */
    public AnnotationEntityWeb transformToEntityWeb(Annotation annotation)
    {
        AnnotationEntityWeb annotationEntity = null;
        if (null != annotation) {
            annotationEntity = new AnnotationEntityWeb();
            annotationEntity.setModificationDate(annotation.modifiedAt);

            annotationEntity.setType(this.convertTypeWeb(annotation.type).toString().toLowerCase());
            annotationEntity.setOrigin(this.convertOrigin(annotation.origin).toString().toLowerCase());
            annotationEntity.setIdref(annotation.idRef);
            annotationEntity.setCfi(annotation.cfi);

            // Bookmarks, graphics and widgets send an empty content field. Their payload goes out
            // in annotatedText, graphicData or the widget fields instead.
            if (annotation.type.equals(AnnotationType.BOOKMARK) || annotation.type.equals(AnnotationType.GRAPHICAL)|| annotation.type.equals(AnnotationType.WIDGET) )
            {
                annotationEntity.setContent("");
            }
            else
            {
                annotationEntity.setContent(annotation.content);
            }

            annotationEntity.setSpineItemIndex(annotation.layer);
            annotationEntity.setPositionX(annotation.x);
            annotationEntity.setPositionY(annotation.y);

            // Audio annotations send empty graphicData. Their audio URI, resource URI and id are
            // built from serverId and the book, and only once the server has assigned a real id
            // (not null, empty or the text "null").
            if (annotation.type.equals(AnnotationType.AUDIO))
            {
                annotationEntity.setGraphicData("");
                if (annotation.serverId != null && !annotation.serverId.isEmpty() && !annotation.serverId.equalsIgnoreCase("null"))
                {
                    annotationEntity.setAudioUri("/api/1.9/annotations/" + annotation.serverId + "/audio");
                    annotationEntity.setUri("/api/1.9/epubs/" + annotation.book + "/annotations/" + annotation.serverId);
                    annotationEntity.setId(annotation.serverId);
                }
            }
            else
            {
                // Every non-audio type copies content into graphicData. For example, a bookmark
                // labelled "Chapter 2" goes out with content "", graphicData "Chapter 2" and
                // annotatedText "Chapter 2", and transformFromEntityWeb reads the label back from
                // annotatedText.
                annotationEntity.setGraphicData(annotation.content);
            }

            annotationEntity.setDeleted(annotation.deleted);

            annotationEntity.setColor(annotation.color);
            if(annotation.type.equals(AnnotationType.BOOKMARK))
            {
                //Le texte du signet se stocke dans content
                annotationEntity.setAnnotatedText(annotation.content);
            }
            else
            {
                annotationEntity.setAnnotatedText(annotation.annotatedText);
            }
            annotationEntity.setSlideId(annotation.slideId);

            // Slide annotations take their reference from the slide
            if (null != annotation.slideId && !annotation.slideId.isEmpty())
            {
                Slide slide = AppContainer.syncState.findSlideById(annotation.slideId);

                // On the way out a BLANK slide sends an empty idref. Zoom and article slides send
                // the slide's idRef, and other slide types keep the annotation's own idRef.
                if (null != slide && null != slide.type) {
                    if (slide.type.equals(SlideType.BLANK) ) {
                        annotationEntity.setIdref("");
                    } else if (slide.type.equals(SlideType.ZOOM_CORRECTED) || slide.type.equals(SlideType.ZOOM)|| slide.type.equals(SlideType.ARTICLE)) {
                        annotationEntity.setIdref(slide.idRef);
                    }
                }
            }

            // Widget fields are sent only for WIDGET annotations, and widgetType is dereferenced
            // without a null check.
            if (annotation.type.equals(AnnotationType.WIDGET))
            {
                annotationEntity.setWidgetType(annotation.widgetType.toString().toLowerCase());
                annotationEntity.setWidgetId(annotation.widgetId);
                annotationEntity.setWidgetValue(annotation.widgetValue);
            }
            annotationEntity.setAudioPath(annotation.tags);
        }
        return annotationEntity;
    }

    /**
     * Stops on a null list but skips null elements, because transform returns null for them. The
     * capacity of 20 is only a sizing hint.
     */
    @Override
    public List<Annotation> transform(List<AnnotationEntity> annotationsCollection) {
        List<Annotation> annotationsList = new ArrayList<>(20);
        Annotation annotation;
        for (AnnotationEntity annotationEntity : annotationsCollection) {
            annotation = this.transform(annotationEntity);
            if (null != annotation) {
                annotationsList.add(annotation);
            }
        }

        return annotationsList;
    }

    /**
     * Same skipping rule as above: null annotations produce no entity and are left out of the
     * result.
     */
    @Override
    public List<AnnotationEntity> transformToEntities(List<Annotation> annotationsCollection) {
        List<AnnotationEntity> annotationsEntityList = new ArrayList<>();
        AnnotationEntity annotationEntity;
        for (Annotation annotation : annotationsCollection) {
            annotationEntity = this.transformToEntity(annotation);
            if (null != annotationEntity) {
                annotationsEntityList.add(annotationEntity);
            }
        }

        return annotationsEntityList;
    }
}
