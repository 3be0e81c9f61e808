/*
 * Maps Slide models to and from two stored forms: SlideEntity, a field-by-field copy, and
 * SlideEntityWeb, whose type, subtype and article type strings encode slide kinds differently. The
 * web conversions translate between the two encodings. For example, a ZOOM slide is written as
 * type "RESOURCE", subtype "article" and article type "zoom", and reading that back gives ZOOM
 * with subtype UNKNOWN. Reading a web entity also looks up hrefs in the spine of the container
 * held by AppContainer.downloadQueue.book, so that container must be loaded first. PDF slides also
 * consult AppUtils.findOpfItemValue with the given Context.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.x_2;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.data.entity.SlideEntity;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.download.AppContainer;
import app.model.ResourceType;
import app.model.Slide;
import app.model.SlideType;

import app.util2.AppUtils;

import app.util3.AccountPrefs;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

public class SlideEntityDataMapper implements DataMapper<Slide, SlideEntity> {

    @Override
    public List<SlideEntity> transformToEntities(List<Slide> messages) {
        // Null slides are skipped.
        ArrayList<SlideEntity> messageEntities = new ArrayList<>();
        for (Slide message : messages) {
            SlideEntity messageEntity = transformToEntity(message);
            if (messageEntity != null) {
                messageEntities.add(messageEntity);
            }
        }
        return messageEntities;
    }

    @Override
    public Slide transform(SlideEntity entity)
    {
        // A Slide is created even for a null entity, so this never returns null and
        // transform(List) keeps one Slide, possibly blank, for every element.
        Slide slide = new Slide();
        if (entity != null)
        {
            slide.slideId = entity.getSlideId();
            slide.slideShowId = entity.getSlideshowId();
            slide.slideShowTitle = entity.getServerId();
            slide.type = SlideType.fromName(entity.getType());
            slide.subType = ResourceType.fromName(entity.getSubType());
            slide.name = entity.getName();
            slide.idRef = entity.getIdref();
            slide.href = entity.getHref();
            slide.url = entity.getUrl();
            slide.duration = entity.getModificationDate();
            slide.active = entity.isDeleted();
            slide.position = entity.getPosition();
        }
        return slide;
    }

    @Override
    public SlideEntity transformToEntity(Slide value)
    {
        SlideEntity entity = null;

        if (value != null)
        {
            entity = new SlideEntity();
            entity.setSlideshowId(value.slideShowId);
            entity.setSlideId(value.slideId);
            entity.setServerId(value.slideShowTitle);
            // value.type must be non-null here. A null subType simply leaves the entity's subtype
            // unset.
            entity.setType(value.type.toString());
            if(value.subType != null)
            {
                entity.setSubType(value.subType.toString());
            }
            entity.setName(value.name);
            entity.setIdref(value.idRef);
            entity.setHref(value.href);
            entity.setUrl(value.url);
            entity.setPosition(value.position);
            entity.setModificationDate(value.duration);
            entity.setDeleted(value.active);
        }
        return entity;
    }

    @Override
    public List<Slide> transform(List<SlideEntity> messageEntityCollection)
    {
        List<Slide> messages = new ArrayList<>();
        for (SlideEntity messageEntity : messageEntityCollection)
        {
            Slide message;
            message = transform(messageEntity);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Returns null for a null web entity. slideId is applied only when it is non-empty, while
     * slideshowId is copied as given and the web id is stored in slideShowTitle.
     */
    public Slide transformFromEntityWeb(SlideEntityWeb value, String slideshowId, String slideId, Context context)
    {
        Slide slide = null;
        if (value != null)
        {
            slide = new Slide();
            slide.slideShowTitle = value.getId();
            if (slideId != null && !slideId.isEmpty()) {
                slide.slideId = slideId;
            }
            slide.slideShowId = slideshowId;

            // "HYPERLINK" in any case maps to SlideType.URL. Every other type string is
            // upper-cased and passed to SlideType.valueOf, which throws IllegalArgumentException
            // for a name the enum lacks.
            if(value.getType().equalsIgnoreCase("HYPERLINK")) {
                slide.type = SlideType.URL;
            } else {
                slide.type = SlideType.valueOf(value.getType().toUpperCase());
            }

            // The first matching subtype rule wins. "hyperlink" gives URL. "article" with article
            // type "zoom" or "zoom_corrected" (any case) replaces the slide type with that zoom
            // type and sets UNKNOWN. After those come audio, then video. A non-empty subtype that
            // matches none of these leaves subType as it was. An empty or missing subtype gives
            // FILE for FILE slides and UNKNOWN for every other type.
            if (value.getSubType() != null && !value.getSubType().isEmpty()) {
                if (value.getSubType().equalsIgnoreCase("hyperlink")) {
                    slide.subType = ResourceType.URL;
                }  else
                    if (value.getSubType().equalsIgnoreCase(SlideType.ARTICLE.name()) && (value.getArticleType() != null && !value.getArticleType().isEmpty() && value.getArticleType().equalsIgnoreCase(SlideType.ZOOM.name()))) {
                        slide.type = SlideType.ZOOM;
                        slide.subType = ResourceType.UNKNOWN;
                    } else
                        if (value.getSubType().equalsIgnoreCase(SlideType.ARTICLE.name()) && (value.getArticleType() != null && !value.getArticleType().isEmpty() && value.getArticleType().equalsIgnoreCase(SlideType.ZOOM_CORRECTED.name()))) {
                            slide.type = SlideType.ZOOM_CORRECTED;
                            slide.subType = ResourceType.UNKNOWN;
                        } else
                            if (value.getSubType().equalsIgnoreCase(ResourceType.AUDIO.name()))  {
                                slide.subType = ResourceType.AUDIO;
                            } else
                                if (value.getSubType().equalsIgnoreCase(ResourceType.VIDEO.name())) {
                                    slide.subType = ResourceType.VIDEO;
                                }
            } else if (slide.type.equals(SlideType.FILE)) {
                slide.subType = ResourceType.FILE;
            } else {

                slide.subType = ResourceType.UNKNOWN;

            }
            // A RESOURCE slide with subtype "article" and article type "image" is read as an
            // ARTICLE slide with subtype UNKNOWN. transformToEntityWeb writes that combination
            // back in the same form.
            if (value.getType() != null && value.getType().equalsIgnoreCase(SlideType.RESOURCE.name()) && value.getSubType() != null && value.getSubType().equalsIgnoreCase(SlideType.ARTICLE.name()))
            {
                if (value.getArticleType() != null && value.getArticleType().equalsIgnoreCase(ResourceType.IMAGE.name())) {
                    slide.type = SlideType.ARTICLE;
                    slide.subType = ResourceType.UNKNOWN;
                }

            }
            slide.name = value.getName();
            slide.idRef = value.getIdref();
            slide.duration = value.getModificationDate();
            // The order string must hold an integer, or Integer.parseInt throws
            // NumberFormatException.
            slide.position = Integer.parseInt(value.getOrder());
            slide.active = value.isDeleted();

            // The href comes from the spine item with this idref in the download queue's book
            // container. If there is no such item or it has no href, href is left as it was.
            SpineItem items = ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItem(value.getIdref());
            if (items != null) {
                if (items.getHref() != null) {
                    slide.href = items.getHref();
                }
            }
            // For a PDF subtype, AppUtils.findOpfItemValue is called with "id", the web idref and
            // "href", and the empty string is used if it throws IOException. When a_2.Z returns an
            // entity for that value, idRef becomes that of the spine item found by
            // AccountPrefs.findSpineItemByIdRef, if any. In that case href, url and a non-empty
            // icon path also come from the entity. subType ends up PDF whether or not an entity
            // was found.
            if (value.getSubType() != null && !value.getSubType().isEmpty() && value.getSubType().equalsIgnoreCase(ResourceType.PDF.name())) {
                String idref = "";
                try {
                    idref = AppUtils.findOpfItemValue(context, "id", value.getIdref(), "href");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ResourceEntity entity = a_2.Z(idref);
                if (entity != null) {
                    SpineItem item = AccountPrefs.findSpineItemByIdRef(x_2.g(entity.getHref(), entity.getSourceHref()),
                            ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems());
                    if (item != null) {
                        slide.idRef = item.getIdRef();
                    }
                    slide.href = entity.getHref();
                    slide.url = entity.getPdf();
                    if (entity.getIcon() != null && !TextUtils.isEmpty(entity.getIcon())) {
                        slide.sourcePath = entity.getIcon();
                    }
                }
                slide.subType = ResourceType.PDF;
            }

            // This runs last so that for a hyperlink, whether given as type or as subtype, both
            // url and href become the web URL, replacing anything set above.
            if ((value.getType() != null && !value.getType().isEmpty() && value.getType().equalsIgnoreCase("HYPERLINK")) || (value.getSubType() != null && !value.getSubType().isEmpty() && value.getSubType().equalsIgnoreCase("hyperlink"))) {
                slide.url = value.getUrl();
                slide.href = value.getUrl();
            }
        }
        return slide;
    }

    /**
     * Reverse of transformFromEntityWeb, returning null for null input. The type is written first,
     * then the subtype, and the ARTICLE rule comes after both so it can overwrite them.
     */
    public SlideEntityWeb transformToEntityWeb(Slide value, Context context)
    {
        SlideEntityWeb entity = null;
        if (value != null)
        {
            entity = new SlideEntityWeb();
            entity.setId(value.slideShowTitle);
            entity.setName(value.name);

            // URL is written as "HYPERLINK". The zoom types are written as RESOURCE with the
            // lower-cased zoom name as article type, and all other types use their enum name.
            if (value.type.equals(SlideType.URL)) {
                entity.setType("HYPERLINK");
            } else
                if (value.type.equals(SlideType.ZOOM)) {
                    entity.setType(SlideType.RESOURCE.name());
                    entity.setArticleType(SlideType.ZOOM.name().toLowerCase());
                } else
                    if (value.type.equals(SlideType.ZOOM_CORRECTED)) {
                        entity.setType(SlideType.RESOURCE.name());
                        entity.setArticleType(SlideType.ZOOM_CORRECTED.name().toLowerCase());
                    } else {
                        entity.setType(value.type.name());
                    }
            // Subtypes are written lower-case, except that a null subtype becomes the upper-case
            // UNKNOWN name. Zoom slides get subtype "article" unless their subtype is URL.
            if (value.subType != null) {
                if (value.subType.equals(ResourceType.URL)) {
                    entity.setSubType("hyperlink");
                } else
                    if (value.type.equals(SlideType.ZOOM) || value.type.equals(SlideType.ZOOM_CORRECTED)) {
                        entity.setSubType(SlideType.ARTICLE.name().toLowerCase());
                    } else {
                        entity.setSubType(value.subType.name().toLowerCase());
                    }

            } else {
                entity.setSubType(ResourceType.UNKNOWN.name());
            }
            // An ARTICLE slide with subtype UNKNOWN is encoded as type RESOURCE, subtype "article"
            // and article type "image", which transformFromEntityWeb turns back into ARTICLE.
            if (value.type != null) {
                if (value.type.equals(SlideType.ARTICLE)) {
                    if (value.subType != null && value.subType.equals(ResourceType.UNKNOWN)) {
                        entity.setType(SlideType.RESOURCE.name());
                        entity.setSubType(SlideType.ARTICLE.name().toLowerCase());
                        entity.setArticleType(ResourceType.IMAGE.name().toLowerCase());
                    }
                }
            }
            // A PDF slide gets its idref from AppUtils.findOpfItemValue called with "href", the
            // slide url and "id", falling back to the empty string on IOException. Every other
            // slide keeps its own idRef.
            if (value.subType != null && value.subType.equals(ResourceType.PDF)) {
                String idref = "";
                try {
                    idref = AppUtils.findOpfItemValue(context, "href", value.url, "id");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                entity.setIdref(idref);
            } else {
                entity.setIdref(value.idRef);
            }

            entity.setUrl(value.url);
            // position is written as a decimal string, which transformFromEntityWeb parses back
            // with Integer.parseInt.
            entity.setOrder(String.valueOf(value.position));
            entity.setModificationDate(value.duration);
            entity.setDeleted(value.active);
        }
        return entity;
    }
}
