package com.mivitra.taxi.client.core.model.book;

/**
 * One chat message of a booking. isSender is true for messages the passenger sent. status is the
 * send state of those: 2 while waiting, 1 once acked, 0 when the ack timed out. A status update
 * for a sent message is posted as a Message holding only the id and the new status; equality is
 * by id so it finds the shown copy.
 */
public class Message {
    private String id;
    private boolean isSender;
    private String message;
    private String time;
    private int status;
    private String bookId;

    public Message(String id, boolean isSender, String message, String time, int status) {
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return isSender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && id != null && id.equals(((Message) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
