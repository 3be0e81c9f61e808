/*
 * Holds one message between a sender and a recipient, with a subject, a body, a read flag and
 * slides attached in position order.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Message2 {

    public String id;
    public String sender;
    public String recipient;
    public String subject;
    public String body;
    public Date sentAt;
    public boolean read;
    /** The slides of the slideshow, in position order. */
    public List<Slide> attachments;

    /**
     * Starts with an empty body, an empty attachment list and the current time, so toString and
     * the list are safe to use at once.
     */
    public Message2() {
        body = "";
        sentAt = new Date();
        attachments = new ArrayList<Slide>();
    }

    @Override
    public String toString() {
        return body;
    }
}
