/*
 * Maps Message2 models to stored SlideshowEntity objects and to SlideshowEntityWeb, with the
 * Message2 fields carrying slideshow data. sender holds the user id, recipient the book id,
 * subject the server id, id the slideshow id, body the name, read the deleted flag and sentAt the
 * modification date. The web form holds no user, book or slideshow id, so transformFromEntityWeb
 * takes these as parameters. Its modification date is written as the millisecond value of sentAt.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.data.entity.SlideshowEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.Message2;

public class SlideshowEntityDataMapper implements DataMapper<Message2, SlideshowEntity>
{
    @Override
    public List<SlideshowEntity> transformToEntities(List<Message2> messages)
    {
        ArrayList<SlideshowEntity> messageEntities = new ArrayList<>();
        for (Message2 message : messages)
        {
            SlideshowEntity messageEntity = transformToEntity(message);
            if (messageEntity != null)
            {
                messageEntities.add(messageEntity);
            }
        }
        return messageEntities;
    }

    @Override
    public Message2 transform(SlideshowEntity entity)
    {
        // A Message2 is returned even for a null entity, so transform(List) keeps every element. A
        // non-null entity must have a modification date, which is copied into a new Date rather
        // than shared.
        Message2 message = new Message2();
        if (entity != null)
        {
            message.sender = entity.getUserId();
            message.recipient = entity.getBookId();
            message.subject = entity.getServerId();
            message.id = entity.getSlideshowId();
            message.body = entity.getName();
            message.read = entity.isDeleted();
            message.sentAt = new Date(entity.getModificationDate().getTime());
        }
        return message;
    }

    @Override
    public SlideshowEntity transformToEntity(Message2 value) {
        SlideshowEntity entity = null;
        if (value != null)
        {
            entity = new SlideshowEntity();
            entity.setSlideshowId(value.id);
            entity.setUserId(value.sender);
            entity.setBookId(value.recipient);
            entity.setServerId(value.subject);
            entity.setName(value.body);
            entity.setDeleted(value.read);
            entity.setModificationDate(value.sentAt);
        }
        return entity;
    }

    @Override
    public List<Message2> transform(List<SlideshowEntity> messageEntityCollection)
    {
        List<Message2> messages = new ArrayList<>();
        for (SlideshowEntity messageEntity : messageEntityCollection)
        {
            Message2 message;
            message = transform(messageEntity);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * The web entity's own id goes into subject, while id, sender and recipient come from the
     * caller. Returns null for a null web entity.
     */
    public Message2 transformFromEntityWeb(SlideshowEntityWeb value, String recipient, String sender, String id)
    {
        Message2 message = null;
        if (value != null)
        {
            message = new Message2();
            message.sender = sender;
            message.recipient = recipient;
            message.body = value.getName();
            message.id = id;
            message.subject = value.getId();
            message.read = value.isDeleted();
            message.sentAt = new Date(value.getModificationDate());
        }
        return message;
    }

    public SlideshowEntityWeb transformToEntityWeb(Message2 value)
    {
        SlideshowEntityWeb entity = null;
        if (value != null)
        {
            entity = new SlideshowEntityWeb();
            // sentAt must be non-null. Only its time in milliseconds, the subject as id, the
            // deleted flag and the name are written, so sender, recipient and id do not travel in
            // the web form.
            entity.setModificationDate(value.sentAt.getTime());
            entity.setId(value.subject);
            entity.setDeleted(value.read);
            entity.setName(value.body);
        }
        return entity;
    }
}
